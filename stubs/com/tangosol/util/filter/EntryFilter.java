// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.filter;

import com.tangosol.util.Filter;

import java.util.Map;

/**
 * A filter that can also test a whole entry.
 */
public interface EntryFilter
        extends Filter
    {
    /**
     * Apply the test to the entry.
     *
     * @param entry  the entry
     *
     * @return true if the entry passes
     */
    boolean evaluateEntry(Map.Entry entry);
    }
