// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.partition;

import java.io.Serializable;

/**
 * A key that stands for a partition and lives in it.
 */
public class SimplePartitionKey
        implements KeyPartitioningStrategy.PartitionAwareKey, Serializable
    {
    private SimplePartitionKey(int nPid)
        {
        f_nPartition = nPid;
        }

    /**
     * @param nPid  the partition
     *
     * @return the key of the partition
     */
    public static SimplePartitionKey getPartitionKey(int nPid)
        {
        return new SimplePartitionKey(nPid);
        }

    @Override
    public int getPartitionId()
        {
        return f_nPartition;
        }

    // ----- Object methods --------------------------------------------------

    @Override
    public boolean equals(Object o)
        {
        return o instanceof SimplePartitionKey && ((SimplePartitionKey) o).f_nPartition == f_nPartition;
        }

    @Override
    public int hashCode()
        {
        return f_nPartition;
        }

    @Override
    public String toString()
        {
        return "SimplePartitionKey{" + f_nPartition + '}';
        }

    /**
     * The partition.
     */
    private final int f_nPartition;
    }
