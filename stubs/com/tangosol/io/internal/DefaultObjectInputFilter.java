// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.internal;

import java.io.ObjectInputFilter;

/**
 * Holds the current thread's filter for Java deserialization.
 */
public class DefaultObjectInputFilter
    {
    /**
     * Install filter for the current thread until the returned scope is closed.
     *
     * @param filter  the filter
     *
     * @return the scope that restores the previous filter
     */
    public static DefaultObjectInputFilter.Scope bridge(ObjectInputFilter filter)
        {
        ObjectInputFilter filterPrev = s_tlFilter.get();
        s_tlFilter.set(filter);
        return () -> s_tlFilter.set(filterPrev);
        }

    /**
     * @return the current thread's filter, or null
     */
    public static ObjectInputFilter current()
        {
        return s_tlFilter.get();
        }

    /**
     * Restores the previous filter on close.
     */
    public interface Scope
            extends AutoCloseable
        {
        @Override
        void close();
        }

    /**
     * The current thread's filter.
     */
    private static final ThreadLocal<ObjectInputFilter> s_tlFilter = new ThreadLocal<>();
    }
