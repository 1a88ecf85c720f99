package com.tangosol.internal.net.security;

/**
 * The result of verifying a senior metadata proof.
 */
public class SeniorMetadataProofVerification
    {
    }
