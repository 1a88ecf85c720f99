// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe {@link ResourceRegistry} in memory.
 */
public class SimpleResourceRegistry
        implements ResourceRegistry
    {
    @Override
    public <R> R getResource(Class<R> clz)
        {
        return clz.cast(f_mapResource.get(clz));
        }

    @Override
    public <R> void registerResource(Class<R> clz, R resource)
        {
        f_mapResource.put(clz, resource);
        }

    // ----- data members ---------------------------------------------------

    /**
     * The resources by class.
     */
    private final Map<Class<?>, Object> f_mapResource = new ConcurrentHashMap<>();
    }
