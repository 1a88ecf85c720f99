// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.filter;

import java.util.Map;

/**
 * A filter that everything passes.
 */
public class AlwaysFilter
        implements EntryFilter
    {
    @Override
    public boolean evaluate(Object o)
        {
        return true;
        }

    @Override
    public boolean evaluateEntry(Map.Entry entry)
        {
        return true;
        }

    // ----- constants ------------------------------------------------------

    /**
     * The shared instance.
     */
    public static final AlwaysFilter INSTANCE = new AlwaysFilter();
    }
