/*
 * Contract for turning a subject proof payload into signed bytes and checking such bytes against
 * an expected payload at a given time; SubjectProofVerifier consults isEnabled and calls
 * verifyProof only after its own checks pass.
 */
package com.tangosol.internal.net.security;

/**
 * Signs and verifies subject proof payloads.
 */
public interface SubjectProofProvider
    {
    /**
     * Return {@code true} if this provider is enabled.
     *
     * @return {@code true} if this provider is enabled
     */
    default boolean isEnabled()
        {
        // Enabled unless overridden; when false, SubjectProofVerifier returns a disabled result
        // without decoding the proof.
        return true;
        }

    /**
     * Create a subject proof for the supplied payload.
     *
     * @param payload the payload to sign
     *
     * @return the proof bytes
     */
    byte[] createProof(SubjectProofPayload payload);

    /**
     * Verify subject proof bytes.
     *
     * @param abProof      the proof bytes
     * @param expectedPayload the payload the caller expects the proof to cover
     * @param lNowMillis   the current time in milliseconds
     *
     * @return the verification result
     */
    SubjectProofVerification verifyProof(byte[] abProof, SubjectProofPayload expectedPayload,
            long lNowMillis);
    }
