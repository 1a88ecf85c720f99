// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.cache;

import com.tangosol.util.Binary;

/**
 * Estimates the memory an entry of Binary values takes.
 */
public class BinaryMemoryCalculator
    {
    /**
     * @param o  a Binary
     *
     * @return its estimated size in bytes: the bytes plus the object overhead
     */
    public int sizeOf(Object o)
        {
        return o == null ? 0 : ((Binary) o).length() + BINARY_OVERHEAD;
        }

    /**
     * The shared instance.
     */
    public static final BinaryMemoryCalculator INSTANCE = new BinaryMemoryCalculator();

    /**
     * The estimated overhead of a Binary object (header, array header, fields).
     */
    private static final int BINARY_OVERHEAD = 32;
    }
