/*
 * Contract for signing and checking senior metadata proofs: createProof turns a payload into
 * bytes, verifyProof checks bytes against an expected payload at a given time, and
 * isSeniorMetadataProofAuthority says whether issuing is allowed. Only createProof and verifyProof
 * must be implemented.
 */
package com.tangosol.internal.net.security;

/**
 * Provider for senior metadata proofs.
 */
public interface SeniorMetadataProofProvider
    {
    /**
     * Return {@code true} if this provider is enabled.
     *
     * @return {@code true} if this provider is enabled
     */
    default boolean isEnabled()
        {
        // Enabled unless an implementation overrides this.
        return true;
        }

    /**
     * Create metadata proof bytes for the supplied payload.
     *
     * @param payload the payload to sign
     *
     * @return metadata proof bytes
     */
    byte[] createProof(SeniorMetadataProofPayload payload);

    /**
     * Verify metadata proof bytes.
     *
     * @param abProof         the proof bytes
     * @param expectedPayload the expected payload
     * @param lNowMillis      the current time in milliseconds
     *
     * @return the verification result
     */
    SeniorMetadataProofVerification verifyProof(byte[] abProof, SeniorMetadataProofPayload expectedPayload,
            long lNowMillis);

    /**
     * Return {@code true} if the configured authority may issue metadata for the supplied payload.
     *
     * @param payload the payload
     *
     * @return {@code true} if the configured authority may issue metadata for the supplied payload
     */
    default boolean isSeniorMetadataProofAuthority(SeniorMetadataProofPayload payload)
        {
        // By default no payload is accepted, so an implementation must override this to grant
        // issuing authority.
        return false;
        }
    }
