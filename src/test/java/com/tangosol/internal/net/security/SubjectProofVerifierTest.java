/*
 * Exercises SubjectProofVerifier.verify with an HMAC-SHA256 test provider, covering a valid proof
 * and then each failure status together with its detail string. The provider's verifyProof only
 * ever returns VALID or INVALID_SIGNATURE, so every other status seen here comes from the
 * verifier's own checks. Those checks cover the provider, proof bytes, validity window, payload
 * fields and sender. Helpers build payloads that differ only in principal and times, sign them
 * with the provider, and assert status and detail together.
 */
package com.tangosol.internal.net.security;

import com.tangosol.internal.net.security.SubjectProofVerification.Status;

import java.security.MessageDigest;

import java.util.Arrays;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Verification through {@link SubjectProofVerifier}, then its rules in the order it checks them.
 */
public class SubjectProofVerifierTest
    {
    @Test
    public void shouldVerifyProof()
        {
        // Valid case: proof and expected payload are the same, the predicate accepts sender
        // "member-1", and now = 50 lies inside the window 0 to 100.
        SubjectProofVerification result = SubjectProofVerifier.verify(PROVIDER, proof(payload("alice", 0, 100)),
                payload("alice", 0, 100), p -> p.getSender().equals("member-1"), 50);

        assertTrue(result.isValid());
        assertEquals(Status.VALID, result.getStatus());
        SubjectProofVerifier.requireValid(result);
        }

    @Test
    public void shouldCheckProviderPresenceAndBytes()
        {
        SubjectProofProvider disabled = new HmacProvider()
            {
            public boolean isEnabled()
                {
                return false;
                }
            };
        // A null or disabled provider yields DISABLED with an empty detail even for a null proof,
        // and requireValid does not throw on it.
        assertStatus(Status.DISABLED, "", SubjectProofVerifier.verify(null, null, EXPECTED, 50));
        assertStatus(Status.DISABLED, "", SubjectProofVerifier.verify(disabled, null, EXPECTED, 50));
        SubjectProofVerifier.requireValid(SubjectProofVerification.disabled());

        // Null and zero-length proof bytes are both reported as MISSING.
        assertStatus(Status.MISSING, "missing", SubjectProofVerifier.verify(PROVIDER, null, EXPECTED, 50));
        assertStatus(Status.MISSING, "missing", SubjectProofVerifier.verify(PROVIDER, new byte[0], EXPECTED, 50));

        byte[] abProof = proof(EXPECTED);
        // Dropping the last byte of a real proof, or passing three arbitrary bytes, fails parsing
        // as MALFORMED.
        assertStatus(Status.MALFORMED, "malformed",
                SubjectProofVerifier.verify(PROVIDER, Arrays.copyOf(abProof, abProof.length - 1), EXPECTED, 50));
        assertStatus(Status.MALFORMED, "malformed",
                SubjectProofVerifier.verify(PROVIDER, new byte[] {1, 2, 3}, EXPECTED, 50));
        }

    @Test
    public void shouldCheckTimeWindow()
        {
        // Now = -1 is before issue time 0. Now = 100 equals the expiry, so the expiry is
        // exclusive.
        assertStatus(Status.NOT_YET_VALID, "future-issued",
                SubjectProofVerifier.verify(PROVIDER, proof(EXPECTED), EXPECTED, -1));
        assertStatus(Status.EXPIRED, "expired",
                SubjectProofVerifier.verify(PROVIDER, proof(EXPECTED), EXPECTED, 100));
        // Issue time equal to expiry is reported with its own detail rather than "expired", even
        // though now also equals the expiry.
        assertStatus(Status.EXPIRED, "invalid-validity-window",
                SubjectProofVerifier.verify(PROVIDER, proof(payload("alice", 100, 100)), EXPECTED, 100));
        }

    @Test
    public void shouldCheckPayloadSenderAndSignature()
        {
        SubjectProofPayload otherCache = new SubjectProofPayload("Svc", "other", Set.of("alice"), "member-1", 0, 100);
        // Only the second payload field differs from EXPECTED, which the verifier reports as a
        // cache-scope mismatch.
        assertStatus(Status.PAYLOAD_MISMATCH, "scope-cache",
                SubjectProofVerifier.verify(PROVIDER, proof(otherCache), EXPECTED, 50));
        assertStatus(Status.PRINCIPAL_MISMATCH, "principals",
                SubjectProofVerifier.verify(PROVIDER, proof(payload("bob", 0, 100)), EXPECTED, 50));
        // A predicate that rejects every sender, or a null predicate, both give SENDER_MISMATCH.
        assertStatus(Status.SENDER_MISMATCH, "sender",
                SubjectProofVerifier.verify(PROVIDER, proof(EXPECTED), EXPECTED, p -> false, 50));
        assertStatus(Status.SENDER_MISMATCH, "sender",
                SubjectProofVerifier.verify(PROVIDER, proof(EXPECTED), EXPECTED, null, 50));

        // The payload is correct but the 32-byte signature was not made with the provider's key,
        // so only the signature comparison fails.
        byte[] abForged = new SubjectProof(EXPECTED, new byte[32]).toByteArray();
        SubjectProofVerification result = SubjectProofVerifier.verify(PROVIDER, abForged, EXPECTED, 50);
        assertStatus(Status.INVALID_SIGNATURE, "signature", result);
        SecurityException e = assertThrows(SecurityException.class, () -> SubjectProofVerifier.requireValid(result));
        // requireValid reports status and detail in this exact format.
        assertEquals("subject proof verification failed: INVALID_SIGNATURE: signature", e.getMessage());

        // Sender and expiry differ from EXPECTED, yet no earlier check rejects them on this path.
        // Because the provider signs EXPECTED's encoding, the signature fails.
        SubjectProofPayload otherSender = new SubjectProofPayload("Svc", "test", Set.of("alice"), "member-2", 0, 90);
        assertStatus(Status.INVALID_SIGNATURE, "signature",
                SubjectProofVerifier.verify(PROVIDER, proof(otherSender), EXPECTED, 50));
        }

    // ----- helpers --------------------------------------------------------

    private static SubjectProofPayload payload(String sPrincipal, long lIssued, long lExpires)
        {
        return new SubjectProofPayload("Svc", "test", Set.of(sPrincipal), "member-1", lIssued, lExpires);
        }

    private static byte[] proof(SubjectProofPayload payload)
        {
        return PROVIDER.createProof(payload);
        }

    private static void assertStatus(Status status, String sDetail, SubjectProofVerification result)
        {
        assertEquals(status, result.getStatus());
        assertEquals(sDetail, result.getDetail());
        }

    /**
     * Signs the payload's encoding with HMAC-SHA256.
     */
    private static class HmacProvider
            implements SubjectProofProvider
        {
        public byte[] createProof(SubjectProofPayload payload)
            {
            // The proof carries the payload and the HMAC of the payload's encoding.
            return new SubjectProof(payload, hmac(payload.toByteArray())).toByteArray();
            }

        public SubjectProofVerification verifyProof(byte[] abProof, SubjectProofPayload expectedPayload,
                long lNowMillis)
            {
            // Recomputes the HMAC over the expected payload, not the one inside the proof, so any
            // encoded difference fails. MessageDigest.isEqual compares the two.
            return MessageDigest.isEqual(hmac(expectedPayload.toByteArray()),
                    SubjectProof.fromByteArray(abProof).getSignature())
                    ? SubjectProofVerification.valid()
                    : SubjectProofVerification.failed(Status.INVALID_SIGNATURE, "signature");
            }

        private static byte[] hmac(byte[] ab)
            {
            try
                {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec("test-key".getBytes(), "HmacSHA256"));
                return mac.doFinal(ab);
                }
            catch (Exception e)
                {
                // Checked JCA exceptions from lookup or init are rethrown unchecked.
                throw new IllegalStateException(e);
                }
            }
        }

    // ----- constants ------------------------------------------------------

    private static final SubjectProofProvider PROVIDER = new HmacProvider();

    /**
     * The reference payload: principal "alice", issued 0, expiring 100.
     */
    private static final SubjectProofPayload EXPECTED = payload("alice", 0, 100);
    }
