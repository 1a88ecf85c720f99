// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

/**
 * An iterator over the elements of another that match a predicate.
 *
 * @param <T>  the element type
 */
public class PredicateIterator<T>
        implements Iterator<T>
    {
    /**
     * Construct a PredicateIterator.
     *
     * @param iter       the underlying iterator
     * @param predicate  the test an element must pass
     */
    public PredicateIterator(Iterator<T> iter, Predicate<? super T> predicate)
        {
        f_iter      = iter;
        f_predicate = predicate;
        }

    @Override
    public boolean hasNext()
        {
        while (!m_fNext && f_iter.hasNext())
            {
            T next = f_iter.next();
            if (f_predicate.test(next))
                {
                m_next  = next;
                m_fNext = true;
                }
            }
        return m_fNext;
        }

    @Override
    public T next()
        {
        if (!hasNext())
            {
            throw new NoSuchElementException();
            }
        m_fNext = false;
        return m_next;
        }

    // ----- data members ---------------------------------------------------

    private final Iterator<T>          f_iter;
    private final Predicate<? super T> f_predicate;

    /**
     * The matching element read ahead, valid while m_fNext is true.
     */
    private T       m_next;
    private boolean m_fNext;
    }
