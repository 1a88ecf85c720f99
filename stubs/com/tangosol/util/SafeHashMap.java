// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe hash map: reads need no lock and iteration never fails on concurrent changes.
 *
 * @param <K>  the key type
 * @param <V>  the value type
 */
public class SafeHashMap<K, V>
        extends ConcurrentHashMap<K, V>
    {
    /**
     * Construct an empty SafeHashMap.
     */
    public SafeHashMap()
        {
        }
    }
