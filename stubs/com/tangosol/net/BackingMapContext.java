// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.tangosol.util.InvocableMap;

/**
 * The context of one backing map of a partitioned cache service.
 */
public interface BackingMapContext
    {
    /**
     * @return the name of the cache
     */
    String getCacheName();

    /**
     * @return the context of the backing map manager
     */
    BackingMapManagerContext getManagerContext();

    /**
     * Return the entry for the given internal key, enlisted in the current partition transaction.
     *
     * @param oKey  the key in internal (Binary) form
     *
     * @return the entry, or null when the key's partition is not owned
     */
    InvocableMap.Entry getBackingMapEntry(Object oKey);
    }
