package com.tangosol.coherence.transaction.internal.storage;

import java.io.Serializable;
import java.util.Objects;

/**
 * The storage key of a row of a transactional table: it wraps the row's natural key and fixes the
 * partition whose local state (locks, dependencies) covers the row.
 */
public class SyntheticKey
        implements Serializable
    {
    /**
     * Construct a SyntheticKey.
     *
     * @param oKey  the natural key
     */
    public SyntheticKey(Object oKey)
        {
        f_oKey = oKey;
        }

    /**
     * Return the natural key.
     *
     * @return the natural key
     */
    public Object getKey()
        {
        return f_oKey;
        }

    /**
     * Return the partition of the row.
     *
     * @return the partition, from 0 to 256
     */
    public int getPartition()
        {
        return Math.floorMod(Objects.hashCode(f_oKey), PARTITION_COUNT);
        }

    // ----- Object methods -------------------------------------------------

    @Override
    public boolean equals(Object o)
        {
        return o instanceof SyntheticKey && Objects.equals(((SyntheticKey) o).f_oKey, f_oKey);
        }

    @Override
    public int hashCode()
        {
        return Objects.hashCode(f_oKey);
        }

    @Override
    public String toString()
        {
        return String.valueOf(f_oKey);
        }

    // ----- constants and data members -------------------------------------

    /**
     * The number of partitions rows are spread over.
     */
    private static final int PARTITION_COUNT = 257;

    /**
     * The natural key.
     */
    private final Object f_oKey;
    }
