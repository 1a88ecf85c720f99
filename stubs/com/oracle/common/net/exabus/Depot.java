// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.net.exabus;

/**
 * Resolves end point names.
 */
public interface Depot
    {
    /**
     * Resolve a name such as "tmb://127.0.0.1:7574".
     *
     * @param sName  the name
     *
     * @return the end point
     *
     * @throws IllegalArgumentException if the name is not supported
     */
    EndPoint resolveEndPoint(String sName);
    }
