// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

/**
 * Holds shared resources, each found by its class and a name.
 */
public interface ResourceRegistry
    {
    /**
     * Return the resource registered under the class and its own name, or null.
     *
     * @param clz  the class
     *
     * @return the resource
     */
    default <R> R getResource(Class<R> clz)
        {
        return getResource(clz, clz.getName());
        }

    /**
     * Return the resource registered under the class and the name, or null.
     *
     * @param clz    the class
     * @param sName  the name
     *
     * @return the resource
     */
    <R> R getResource(Class<R> clz, String sName);

    /**
     * Register a resource under the class and its own name.
     *
     * @param clz       the class
     * @param resource  the resource
     */
    default <R> void registerResource(Class<R> clz, R resource)
        {
        registerResource(clz, clz.getName(), resource);
        }

    /**
     * Register a resource under the class and the name, replacing any before it.
     *
     * @param clz       the class
     * @param sName     the name
     * @param resource  the resource
     */
    <R> void registerResource(Class<R> clz, String sName, R resource);
    }
