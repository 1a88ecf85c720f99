// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.processor;

import com.tangosol.util.InvocableMap;

import java.util.Map;
import java.util.Set;

/**
 * Runs another processor, asking the service to run it ahead of others within a time limit.
 *
 * @param <K>  the key type
 * @param <V>  the value type
 * @param <T>  the result type
 */
public class PriorityProcessor<K, V, T>
        implements InvocableMap.EntryProcessor<K, V, T>
    {
    /**
     * Construct a PriorityProcessor.
     *
     * @param processor  the processor to run
     */
    public PriorityProcessor(InvocableMap.EntryProcessor<K, V, T> processor)
        {
        f_processor = processor;
        }

    /**
     * Set the time limit for running the processor; this stand-in's service applies none.
     *
     * @param cMillis  the limit in milliseconds
     */
    public void setExecutionTimeoutMillis(long cMillis)
        {
        }

    @Override
    public T process(InvocableMap.Entry<K, V> entry)
        {
        return f_processor.process(entry);
        }

    @Override
    public Map<K, T> processAll(Set<? extends InvocableMap.Entry<K, V>> setEntries)
        {
        return f_processor.processAll(setEntries);
        }

    // ----- data members ---------------------------------------------------

    private final InvocableMap.EntryProcessor<K, V, T> f_processor;
    }
