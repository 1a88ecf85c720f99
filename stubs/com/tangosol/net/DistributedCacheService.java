// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

/**
 * A partitioned cache service.
 */
public interface DistributedCacheService
        extends PartitionedService
    {
    /**
     * @return true if this member stores data
     */
    boolean isLocalStorageEnabled();
    }
