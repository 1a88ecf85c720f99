// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import java.util.HashSet;

/**
 * A set meant for few elements; a plain hash set here.
 *
 * @param <E>  the element type
 */
public class LiteSet<E>
        extends HashSet<E>
    {
    /**
     * Construct an empty LiteSet.
     */
    public LiteSet()
        {
        }
    }
