// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

/**
 * A service that answers name lookups.
 */
public interface NameService
    {
    /**
     * Look up a name.
     *
     * @param sName  the name
     *
     * @return the value bound to the name, or null if none
     */
    Object lookup(String sName);

    /**
     * Start the service.
     */
    void start();

    /**
     * Stop the service and release its resources.
     */
    void shutdown();
    }
