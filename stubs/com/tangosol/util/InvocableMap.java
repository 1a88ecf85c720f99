// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that runs processors and aggregators against its entries where they are stored.
 */
public interface InvocableMap
    {
    /**
     * An entry handed to a processor or aggregator.
     *
     * @param <K>  the key type
     * @param <V>  the value type
     */
    interface Entry<K, V>
            extends Map.Entry<K, V>
        {
        /**
         * Return true if the entry exists in the map.
         *
         * @return true if present
         */
        boolean isPresent();
        }

    /**
     * Computes one result from a set of entries.
     */
    interface EntryAggregator
        {
        /**
         * Aggregate the entries.
         *
         * @param setEntries  the {@link Entry} objects to aggregate
         *
         * @return the result
         */
        Object aggregate(Set setEntries);
        }

    /**
     * Processes entries in place.
     *
     * @param <K>  the key type
     * @param <V>  the value type
     * @param <R>  the result type
     */
    interface EntryProcessor<K, V, R>
        {
        /**
         * Process one entry.
         *
         * @param entry  the entry
         *
         * @return the result
         */
        R process(InvocableMap.Entry<K, V> entry);

        /**
         * Process each entry of the set, in its iteration order.
         *
         * @param setEntries  the entries
         *
         * @return the result of each entry by key
         */
        default Map<K, R> processAll(Set<? extends InvocableMap.Entry<K, V>> setEntries)
            {
            Map<K, R> mapResult = new LinkedHashMap<>();
            for (InvocableMap.Entry<K, V> entry : setEntries)
                {
                mapResult.put(entry.getKey(), process(entry));
                }
            return mapResult;
            }
        }
    }
