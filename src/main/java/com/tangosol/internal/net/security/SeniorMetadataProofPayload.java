package com.tangosol.internal.net.security;

/**
 * The payload a senior metadata proof signs and is verified against.
 */
public class SeniorMetadataProofPayload
    {
    }
