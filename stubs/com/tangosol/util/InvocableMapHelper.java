// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import com.tangosol.util.filter.EntryFilter;

import java.util.Map;

/**
 * Helpers for evaluating filters against entries.
 */
public class InvocableMapHelper
    {
    /**
     * Evaluate the filter against the entry: an {@link EntryFilter} sees the whole entry,
     * any other filter the value.
     *
     * @param filter  the filter
     * @param entry   the entry
     *
     * @return the result
     */
    public static boolean evaluateEntry(Filter filter, Map.Entry entry)
        {
        return filter instanceof EntryFilter
               ? ((EntryFilter) filter).evaluateEntry(entry)
               : filter.evaluate(entry.getValue());
        }
    }
