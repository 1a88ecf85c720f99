// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.partition;

import com.tangosol.net.PartitionedService;

/**
 * Maps keys to partitions.
 */
public interface KeyPartitioningStrategy
    {
    /**
     * @param service  the service this strategy serves
     */
    void init(PartitionedService service);

    /**
     * @param oKey  a key
     *
     * @return its partition
     */
    int getKeyPartition(Object oKey);

    /**
     * @param oKey  a key
     *
     * @return the partitions the key and its associates live in
     */
    PartitionSet getAssociatedPartitions(Object oKey);

    /**
     * A key that names its own partition.
     */
    interface PartitionAwareKey
        {
        /**
         * @return the partition of this key
         */
        int getPartitionId();
        }
    }
