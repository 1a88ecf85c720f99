package com.tangosol.coherence.transaction.internal.storage;

/**
 * The transactional state a storage member keeps for one of its partitions.
 */
public class LocalPartitionState
    {
    /**
     * Return the locks of unfinished transactions in this partition.
     *
     * @return the dependency manager
     */
    public DependencyManager getDependencyManager()
        {
        return f_dependencyManager;
        }

    // ----- data members ---------------------------------------------------

    /**
     * The locks of unfinished transactions.
     */
    private final DependencyManager f_dependencyManager = new DependencyManager();
    }
