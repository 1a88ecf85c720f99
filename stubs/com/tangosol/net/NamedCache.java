// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface NamedCache<K, V> extends Map<K, V>
    {
    public default <R> R invoke(K key, InvocableMap.EntryProcessor<K, V, R> processor)
        {
        return null;
        }
    public default <R> Map<K, R> invokeAll(Collection<? extends K> collKeys, InvocableMap.EntryProcessor<K, V, R> processor)
        {
        return null;
        }
    public default Object aggregate(Collection collKeys, InvocableMap.EntryAggregator aggregator)
        {
        return null;
        }
    public default Object aggregate(Filter filter, InvocableMap.EntryAggregator aggregator)
        {
        return null;
        }
    public default Set keySet(Filter filter)
        {
        return null;
        }
    public default Set entrySet(Filter filter)
        {
        return null;
        }
    public default CacheService getCacheService()
        {
        return null;
        }
    }
