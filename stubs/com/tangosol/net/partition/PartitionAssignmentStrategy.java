// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.partition;

/**
 * Decides which members own which partitions.
 */
public interface PartitionAssignmentStrategy
    {
    }
