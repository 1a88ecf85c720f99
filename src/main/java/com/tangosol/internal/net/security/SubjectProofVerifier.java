/*
 * Checks a subject proof in a fixed order, stopping at the first failure: provider enabled, bytes
 * present and decodable, time window, scope, principals, sender, then the provider's signature
 * check. Failures return a Status with a short detail instead of throwing; requireValid turns a
 * bad or null result into a SecurityException.
 */
package com.tangosol.internal.net.security;

import com.tangosol.internal.net.security.SubjectProofVerification.Status;

import java.util.function.Predicate;

/**
 * Verifies subject proof payload equality before delegating signature verification to a provider.
 */
public final class SubjectProofVerifier
    {
    /**
     * Verify a proof using default sender acceptance.
     */
    public static SubjectProofVerification verify(SubjectProofProvider provider, byte[] abProof,
            SubjectProofPayload expectedPayload, long lNowMillis)
        {
        // Accepts any sender, so only the remaining checks decide the result.
        return verify(provider, abProof, expectedPayload, payload -> true, lNowMillis);
        }

    /**
     * Verify a proof, decode it, compare scope and principals, check the sender, and verify the signature.
     * <p>
     * A {@code null} or disabled provider returns a disabled result.
     * </p>
     */
    public static SubjectProofVerification verify(SubjectProofProvider provider, byte[] abProof,
            SubjectProofPayload expectedPayload, Predicate<SubjectProofPayload> senderValidator,
            long lNowMillis)
        {
        if (provider == null || !provider.isEnabled())
            {
            // No checks run at all when verification is off, not even the missing-proof check.
            return SubjectProofVerification.disabled();
            }

        if (abProof == null || abProof.length == 0)
            {
            return SubjectProofVerification.failed(Status.MISSING, "missing");
            }

        SubjectProof proof;
        try
            {
            // Any exception while decoding becomes MALFORMED.
            proof = SubjectProof.fromByteArray(abProof);
            }
        catch (Exception e)
            {
            return SubjectProofVerification.failed(Status.MALFORMED, "malformed");
            }

        SubjectProofPayload payload = proof.getPayload();
        ProofTimePolicy.Status timeStatus = ProofTimePolicy.validate(payload.getIssuedAtMillis(),
                payload.getExpiresAtMillis(), lNowMillis);
        if (timeStatus != ProofTimePolicy.Status.VALID)
            {
            // NOT_YET_VALID gives status NOT_YET_VALID with detail "future-issued";
            // INVALID_VALIDITY_WINDOW gives status EXPIRED with detail "invalid-validity-window";
            // any other non-valid status gives EXPIRED with "expired".
            Status status = timeStatus == ProofTimePolicy.Status.NOT_YET_VALID
                    ? Status.NOT_YET_VALID : Status.EXPIRED;
            String sDetail = timeStatus == ProofTimePolicy.Status.INVALID_VALIDITY_WINDOW
                    ? "invalid-validity-window"
                    : (timeStatus == ProofTimePolicy.Status.NOT_YET_VALID ? "future-issued" : "expired");
            return SubjectProofVerification.failed(status, sDetail);
            }

        // An empty string means the scopes agree; otherwise the text becomes the detail after
        // "scope-".
        String sScopeMismatch = payload.scopeMismatch(expectedPayload);
        if (!sScopeMismatch.isEmpty())
            {
            return SubjectProofVerification.failed(Status.PAYLOAD_MISMATCH, "scope-" + sScopeMismatch);
            }

        if (!payload.matchesPrincipals(expectedPayload))
            {
            return SubjectProofVerification.failed(Status.PRINCIPAL_MISMATCH, "principals");
            }

        // A null validator fails the sender check instead of skipping it.
        if (senderValidator == null || !senderValidator.test(payload))
            {
            return SubjectProofVerification.failed(Status.SENDER_MISMATCH, "sender");
            }

        // The provider checks the proof against the expected payload, so a proof signed over any
        // other payload fails even where it passed the time, scope, principal and sender checks.
        return provider.verifyProof(abProof, expectedPayload, lNowMillis);
        }

    /**
     * Throw when a result is missing or not valid.
     */
    public static void requireValid(SubjectProofVerification result)
        {
        if (result != null && result.isValid())
            {
            return;
            }

        // A null result gives the message "subject proof verification failed: MALFORMED" with no
        // detail.
        Status status = result == null ? Status.MALFORMED : result.getStatus();
        String sDetail = result == null ? "" : result.getDetail();
        throw new SecurityException("subject proof verification failed: " + status
                + (sDetail.isEmpty() ? "" : ": " + sDetail));
        }

    private SubjectProofVerifier()
        {
        }
    }
