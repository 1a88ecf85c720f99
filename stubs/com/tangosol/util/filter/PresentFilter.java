// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.filter;

import com.tangosol.util.InvocableMap;

import java.util.Map;

/**
 * A filter that an entry passes if it exists in its map.
 */
public class PresentFilter
        implements EntryFilter
    {
    /**
     * An object at hand is present.
     */
    @Override
    public boolean evaluate(Object o)
        {
        return true;
        }

    @Override
    public boolean evaluateEntry(Map.Entry entry)
        {
        return ((InvocableMap.Entry) entry).isPresent();
        }

    // ----- constants ------------------------------------------------------

    /**
     * The shared instance.
     */
    public static final PresentFilter INSTANCE = new PresentFilter();
    }
