// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import java.util.Enumeration;

/**
 * A service that holds caches.
 */
public interface CacheService
        extends Service
    {
    /**
     * @return the backing map manager
     */
    BackingMapManager getBackingMapManager();

    /**
     * @param manager  the backing map manager
     */
    void setBackingMapManager(BackingMapManager manager);

    /**
     * @param sName   the cache name
     * @param loader  the class loader (may be null)
     *
     * @return the cache, created if needed
     */
    NamedCache ensureCache(String sName, ClassLoader loader);

    /**
     * @param cache  a cache to release locally
     */
    void releaseCache(NamedCache cache);

    /**
     * @param cache  a cache to destroy
     */
    void destroyCache(NamedCache cache);

    /**
     * @return the names of the caches
     */
    Enumeration getCacheNames();
    }
