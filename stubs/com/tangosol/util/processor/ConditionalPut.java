// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.processor;

import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.InvocableMapHelper;

/**
 * Puts a value into an entry if the entry passes a filter.
 *
 * @param <K>  the key type
 * @param <V>  the value type
 */
public class ConditionalPut<K, V>
        implements InvocableMap.EntryProcessor<K, V, V>
    {
    /**
     * Construct a ConditionalPut.
     *
     * @param filter   the filter the entry must pass
     * @param value    the value to put
     * @param fReturn  true to return the current value when it does not put
     */
    public ConditionalPut(Filter filter, V value, boolean fReturn)
        {
        f_filter  = filter;
        f_value   = value;
        f_fReturn = fReturn;
        }

    /**
     * Put if the entry passes the filter.
     *
     * @return null if it put or fReturn is false, else the current value
     */
    @Override
    public V process(InvocableMap.Entry<K, V> entry)
        {
        if (InvocableMapHelper.evaluateEntry(f_filter, entry))
            {
            entry.setValue(f_value);
            return null;
            }
        return f_fReturn ? entry.getValue() : null;
        }

    // ----- data members ---------------------------------------------------

    private final Filter  f_filter;
    private final V       f_value;
    private final boolean f_fReturn;
    }
