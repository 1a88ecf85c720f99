// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cache mappings of a cache configuration.
 */
public class CacheMappingRegistry
    {
    /**
     * Add a mapping.
     */
    public void register(CacheMapping mapping)
        {
        f_listMappings.add(mapping);
        }

    /**
     * Find the mapping for a cache name: an exact name first, then the longest matching pattern.
     *
     * @return the mapping, or null when none covers the name
     */
    public CacheMapping findCacheMapping(String sCacheName)
        {
        CacheMapping mappingBest = null;

        for (CacheMapping mapping : f_listMappings)
            {
            if (mapping.getCacheNamePattern().equals(sCacheName))
                {
                return mapping;
                }
            if (mapping.isForCacheName(sCacheName) && (mappingBest == null
                    || mapping.getCacheNamePattern().length() > mappingBest.getCacheNamePattern().length()))
                {
                mappingBest = mapping;
                }
            }

        return mappingBest;
        }

    // ----- data members ---------------------------------------------------

    private final List<CacheMapping> f_listMappings = new CopyOnWriteArrayList<>();
    }
