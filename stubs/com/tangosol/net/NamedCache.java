// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.ObservableMap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A cache of a cache service; its listeners hear every committed change.
 */
public interface NamedCache<K, V>
        extends ObservableMap
    {
    /**
     * Run the processor against the entry of the key.
     *
     * @return the processor's result
     */
    <R> R invoke(K key, InvocableMap.EntryProcessor<K, V, R> processor);

    /**
     * Run the processor against the entries of the keys.
     *
     * @return the results by key
     */
    <R> Map<K, R> invokeAll(Collection<? extends K> collKeys, InvocableMap.EntryProcessor<K, V, R> processor);

    /**
     * @return the aggregator's result over the entries of the keys
     */
    Object aggregate(Collection collKeys, InvocableMap.EntryAggregator aggregator);

    /**
     * @return the aggregator's result over the entries that pass the filter
     */
    Object aggregate(Filter filter, InvocableMap.EntryAggregator aggregator);

    /**
     * @return the keys of the entries that pass the filter
     */
    Set keySet(Filter filter);

    /**
     * @return the entries that pass the filter
     */
    Set entrySet(Filter filter);

    /**
     * @return the service of this cache
     */
    CacheService getCacheService();

    /**
     * @return the cache name
     */
    String getCacheName();
    }
