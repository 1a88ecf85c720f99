// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A thread-safe set for few elements: reads need no lock and iterators see a snapshot.
 *
 * @param <E>  the element type
 */
public class SafeHashSet<E>
        extends CopyOnWriteArraySet<E>
    {
    /**
     * Construct an empty SafeHashSet.
     */
    public SafeHashSet()
        {
        }
    }
