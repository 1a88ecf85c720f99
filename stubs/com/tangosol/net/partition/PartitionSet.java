// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.partition;

import java.util.BitSet;

/**
 * A set of partition ids out of a fixed partition count.
 */
public class PartitionSet
    {
    /**
     * Construct an empty set.
     *
     * @param cPartitions  the partition count
     */
    public PartitionSet(int cPartitions)
        {
        f_cPartitions = cPartitions;
        f_bits        = new BitSet(cPartitions);
        }

    /**
     * Construct a copy.
     *
     * @param that  the set to copy
     */
    public PartitionSet(PartitionSet that)
        {
        f_cPartitions = that.f_cPartitions;
        f_bits        = (BitSet) that.f_bits.clone();
        }

    /**
     * @return true if the partition was added
     */
    public boolean add(int nPartition)
        {
        boolean fAdded = !f_bits.get(nPartition);
        f_bits.set(nPartition);
        return fAdded;
        }

    /**
     * @return true if any partition was added
     */
    public boolean add(PartitionSet that)
        {
        int cBefore = f_bits.cardinality();
        f_bits.or(that.f_bits);
        return f_bits.cardinality() != cBefore;
        }

    /**
     * @return true if the partition was removed
     */
    public boolean remove(int nPartition)
        {
        boolean fRemoved = f_bits.get(nPartition);
        f_bits.clear(nPartition);
        return fRemoved;
        }

    /**
     * @return true if the partition is in the set
     */
    public boolean contains(int nPartition)
        {
        return f_bits.get(nPartition);
        }

    /**
     * @return true if every partition of that set is in this one
     */
    public boolean contains(PartitionSet that)
        {
        BitSet bits = (BitSet) that.f_bits.clone();
        bits.andNot(f_bits);
        return bits.isEmpty();
        }

    /**
     * @return true if the set is empty
     */
    public boolean isEmpty()
        {
        return f_bits.isEmpty();
        }

    /**
     * @param nFrom  the partition to start at
     *
     * @return the first partition in the set at or after nFrom, or -1
     */
    public int next(int nFrom)
        {
        return f_bits.nextSetBit(nFrom);
        }

    /**
     * Add every partition.
     */
    public void fill()
        {
        f_bits.set(0, f_cPartitions);
        }

    @Override
    public boolean equals(Object o)
        {
        return o instanceof PartitionSet && ((PartitionSet) o).f_cPartitions == f_cPartitions
               && ((PartitionSet) o).f_bits.equals(f_bits);
        }

    @Override
    public int hashCode()
        {
        return f_bits.hashCode();
        }

    @Override
    public String toString()
        {
        return "PartitionSet{" + f_bits.cardinality() + " of " + f_cPartitions + ": " + f_bits + '}';
        }

    // ----- data members ----------------------------------------------------

    private final int    f_cPartitions;
    private final BitSet f_bits;
    }
