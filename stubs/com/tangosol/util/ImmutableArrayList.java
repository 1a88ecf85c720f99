// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import java.util.AbstractList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A read-only list over a copy of an array.
 */
public class ImmutableArrayList
        extends AbstractList
    {
    /**
     * Construct an ImmutableArrayList.
     *
     * @param ao  the elements
     */
    public ImmutableArrayList(Object[] ao)
        {
        f_ao = ao.clone();
        }

    @Override
    public Object get(int i)
        {
        return f_ao[i];
        }

    @Override
    public int size()
        {
        return f_ao.length;
        }

    /**
     * Return the elements as a read-only set.
     *
     * @return the set
     */
    public Set getSet()
        {
        return Collections.unmodifiableSet(new LinkedHashSet<>(this));
        }

    // ----- data members ---------------------------------------------------

    private final Object[] f_ao;
    }
