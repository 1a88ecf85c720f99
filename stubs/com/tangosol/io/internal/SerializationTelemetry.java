// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.internal;

/**
 * Records the outcome of serialization checks.
 */
public class SerializationTelemetry
    {
    /**
     * Record one POF check; this stand-in keeps no metrics.
     *
     * @param sOutcome  the outcome, e.g. "rejected"
     * @param sReason   the reason
     * @param nTypeId   the checked type id
     */
    public static void recordPofCheck(String sOutcome, String sReason, int nTypeId)
        {
        }
    }
