// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

/**
 * Something a Guardian watches.
 */
public interface Guardable
    {
    /**
     * @param context  the context the guardian assigned
     */
    void setContext(Guardian.GuardContext context);

    /**
     * @return the context the guardian assigned
     */
    Guardian.GuardContext getContext();

    /**
     * Try to recover after a missed heartbeat.
     */
    void recover();

    /**
     * End after recovery failed.
     */
    void terminate();
    }
