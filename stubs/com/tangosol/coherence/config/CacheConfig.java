// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config;

/**
 * The cache configuration of a cache factory; here only its cache mappings.
 */
public class CacheConfig
    {
    /**
     * Return the cache mappings.
     */
    public CacheMappingRegistry getCacheMappingRegistry()
        {
        return f_registry;
        }

    // ----- data members ---------------------------------------------------

    private final CacheMappingRegistry f_registry = new CacheMappingRegistry();
    }
