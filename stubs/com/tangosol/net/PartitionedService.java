// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.tangosol.net.partition.KeyAssociator;
import com.tangosol.net.partition.KeyPartitioningStrategy;
import com.tangosol.net.partition.PartitionAssignmentStrategy;
import com.tangosol.net.partition.PartitionListener;
import com.tangosol.net.partition.PartitionSet;

import java.util.Set;

/**
 * A cache service whose data is divided into partitions.
 */
public interface PartitionedService
        extends CacheService
    {
    /**
     * @return the number of partitions
     */
    int getPartitionCount();

    /**
     * @return the members that may own partitions
     */
    Set<Member> getOwnershipEnabledMembers();

    /**
     * @return the number of backups
     */
    int getBackupCount();

    /**
     * @return the key associator
     */
    KeyAssociator getKeyAssociator();

    /**
     * @param oKey  a key
     *
     * @return the member owning the key
     */
    Member getKeyOwner(Object oKey);

    /**
     * @return the key partitioning strategy
     */
    KeyPartitioningStrategy getKeyPartitioningStrategy();

    /**
     * @param member  a member
     *
     * @return the partitions the member owns
     */
    PartitionSet getOwnedPartitions(Member member);

    /**
     * @return the senior ownership-enabled member
     */
    Member getOwnershipSenior();

    /**
     * @return the partition assignment strategy
     */
    PartitionAssignmentStrategy getPartitionAssignmentStrategy();

    /**
     * @param nPartition  a partition
     *
     * @return the owner of the partition
     */
    Member getPartitionOwner(int nPartition);

    /**
     * @param nPartition  a partition
     *
     * @return the ownership version of the partition
     */
    int getOwnershipVersion(int nPartition);

    /**
     * @return the owner of the given backup of the partition, or null
     */
    Member getBackupOwner(int nPartition, int nBackup);

    /**
     * @param listener  a listener to add
     */
    void addPartitionListener(PartitionListener listener);

    /**
     * @param listener  a listener to remove
     */
    void removePartitionListener(PartitionListener listener);
    }
