// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import java.util.Map;

/**
 * Creates and releases the backing maps of a cache service.
 */
public interface BackingMapManager
    {
    /**
     * @return the cache factory this manager belongs to
     */
    ConfigurableCacheFactory getCacheFactory();

    /**
     * Bind this manager to the service's context.
     *
     * @param context  the context
     */
    void init(BackingMapManagerContext context);

    /**
     * Create the backing map of the named cache.
     *
     * @param sName  the cache name
     *
     * @return the backing map
     */
    Map instantiateBackingMap(String sName);

    /**
     * Release the backing map of the named cache.
     *
     * @param sName  the cache name
     * @param map    the backing map
     */
    void releaseBackingMap(String sName, Map map);
    }
