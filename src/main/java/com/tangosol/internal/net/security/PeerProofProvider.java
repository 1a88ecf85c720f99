package com.tangosol.internal.net.security;

/**
 * Provides the local member's peer proofs; configured through {@link SecurityDependencies}.
 */
public interface PeerProofProvider
    {
    }
