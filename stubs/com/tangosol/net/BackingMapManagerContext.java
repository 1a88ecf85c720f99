// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.tangosol.util.Converter;

/**
 * What a cache service offers its backing map manager.
 */
public interface BackingMapManagerContext
    {
    /**
     * @return the cache service
     */
    CacheService getCacheService();

    /**
     * @return the backing map manager
     */
    BackingMapManager getManager();

    /**
     * @return the class loader of the service
     */
    ClassLoader getClassLoader();

    /**
     * @param oKey  a key, in internal (Binary) or object form
     *
     * @return the partition of the key
     */
    int getKeyPartition(Object oKey);

    /**
     * @param sCacheName  the cache name
     *
     * @return the context of the cache's backing map, or null if the cache does not exist
     */
    BackingMapContext getBackingMapContext(String sCacheName);

    /**
     * @return the converter of keys to their internal form
     */
    Converter getKeyToInternalConverter();

    /**
     * @return the converter of keys from their internal form
     */
    Converter getKeyFromInternalConverter();

    /**
     * @return the converter of values to their internal form
     */
    Converter getValueToInternalConverter();

    /**
     * @return the converter of values from their internal form
     */
    Converter getValueFromInternalConverter();
    }
