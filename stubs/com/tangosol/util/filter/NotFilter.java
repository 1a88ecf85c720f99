// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.filter;

import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMapHelper;

import java.util.Map;

/**
 * The negation of another filter.
 */
public class NotFilter
        implements EntryFilter
    {
    /**
     * Construct a NotFilter.
     *
     * @param filter  the filter to negate
     */
    public NotFilter(Filter filter)
        {
        f_filter = filter;
        }

    @Override
    public boolean evaluate(Object o)
        {
        return !f_filter.evaluate(o);
        }

    @Override
    public boolean evaluateEntry(Map.Entry entry)
        {
        return !InvocableMapHelper.evaluateEntry(f_filter, entry);
        }

    // ----- data members ---------------------------------------------------

    private final Filter f_filter;
    }
