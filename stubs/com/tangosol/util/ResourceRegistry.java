// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

/**
 * Holds shared resources, each found by its class.
 */
public interface ResourceRegistry
    {
    /**
     * Return the resource registered under the class, or null.
     *
     * @param clz  the class
     *
     * @return the resource
     */
    <R> R getResource(Class<R> clz);

    /**
     * Register a resource under the class, replacing any before it.
     *
     * @param clz       the class
     * @param resource  the resource
     */
    <R> void registerResource(Class<R> clz, R resource);
    }
