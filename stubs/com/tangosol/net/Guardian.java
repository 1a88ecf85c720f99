// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

/**
 * Watches Guardables for missed heartbeats.
 */
public interface Guardian
    {
    /**
     * Guard with the default timeout and recovery share.
     *
     * @return the context, or null if not guarded
     */
    Guardian.GuardContext guard(Guardable guardable);

    /**
     * Guard with the given timeout and recovery share.
     *
     * @return the context, or null if not guarded
     */
    Guardian.GuardContext guard(Guardable guardable, long cMillis, float flPctRecover);

    /**
     * @return the default timeout in ms
     */
    long getDefaultGuardTimeout();

    /**
     * @return the default share of the timeout after which recovery is tried
     */
    float getDefaultGuardRecovery();

    /**
     * The guarding of one Guardable.
     */
    interface GuardContext
        {
        /**
         * Record a heartbeat.
         */
        void heartbeat();

        /**
         * Record a heartbeat that allows the given time until the next one.
         *
         * @param cMillis  the time allowed
         */
        void heartbeat(long cMillis);

        /**
         * Stop guarding.
         */
        void release();
        }
    }
