package com.tangosol.internal.net.security;

/**
 * Checks a proof's validity window, from its issue time (inclusive) to its expiry time (exclusive).
 */
public class ProofTimePolicy
    {
    /**
     * Check the window {@code [lIssuedAtMillis, lExpiresAtMillis)} against the current time.
     *
     * @param lIssuedAtMillis   the time the proof was issued
     * @param lExpiresAtMillis  the time the proof expires
     * @param lNowMillis        the current time
     *
     * @return the status of the window at {@code lNowMillis}
     */
    public static Status validate(long lIssuedAtMillis, long lExpiresAtMillis, long lNowMillis)
        {
        if (lExpiresAtMillis <= lIssuedAtMillis)
            {
            return Status.INVALID_VALIDITY_WINDOW;
            }
        if (lNowMillis < lIssuedAtMillis)
            {
            return Status.NOT_YET_VALID;
            }
        return lNowMillis < lExpiresAtMillis ? Status.VALID : Status.EXPIRED;
        }

    // ----- Status ---------------------------------------------------------

    /**
     * The outcome of a time window check.
     */
    public enum Status
        {
        VALID, NOT_YET_VALID, EXPIRED, INVALID_VALIDITY_WINDOW
        }
    }
