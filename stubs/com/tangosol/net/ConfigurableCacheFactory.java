// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

/**
 * A factory of caches built from a cache configuration.
 */
public interface ConfigurableCacheFactory
    {
    }
