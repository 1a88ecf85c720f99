/*
 * Wraps another KeyPartitioningStrategy: keys implementing PartitionAwareKey are placed in the
 * partition they name, and every other key is handed to the delegate. init must run before
 * getAssociatedPartitions sees a partition-aware key, because that path needs the service's
 * partition count.
 */
package com.tangosol.internal.federation.service;

import com.tangosol.net.PartitionedService;
import com.tangosol.net.partition.KeyPartitioningStrategy;
import com.tangosol.net.partition.PartitionSet;

/**
 * A concrete implementation of KeyPartitioningStrategy that allows for naturally
 * partitioned keys (as well as custom partitioning strategies) to be used.
 */
public class FederationKeyPartitioningStrategy
        implements KeyPartitioningStrategy
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Construct an instance of FederationKeyPartitioningStrategy.
     */
    public FederationKeyPartitioningStrategy(KeyPartitioningStrategy delegate)
        {
        f_delegate = delegate;
        }

    // ----- FederationKeyPartitioningStrategy methods ---------------------------------

    /**
     * {@inheritDoc KeyPartitioningStrategy#init}
     */
    public void init(PartitionedService service)
        {
        // Stored before the delegate is initialised; getAssociatedPartitions reads it to size the
        // set it builds.
        m_service = service;
        f_delegate.init(service);
        }

    /**
     * {@inheritDoc KeyPartitioningStrategy#getKeyPartition}
     */
    public int getKeyPartition(Object oKey)
        {
        // A partition-aware key's own id wins. For example, a key reporting partition 12 maps to
        // 12 whatever the delegate would compute.
        return oKey instanceof PartitionAwareKey
                ? ((PartitionAwareKey) oKey).getPartitionId()
                : f_delegate.getKeyPartition(oKey);
        }

    /**
     * {@inheritDoc KeyPartitioningStrategy#getAssociatedPartitions}
     */
    public PartitionSet getAssociatedPartitions(Object oKey)
        {
        if (oKey instanceof PartitionAwareKey)
            {
            // The set is sized to the service's partition count. For example, with 257 partitions
            // and a key naming partition 12, the returned set spans 0 to 256 and holds only 12.
            final PartitionSet parts = new PartitionSet(m_service.getPartitionCount());

            parts.add(((PartitionAwareKey) oKey).getPartitionId());

            return parts;
            }

        // Every other key, null included, gets whatever set the delegate returns.
        return f_delegate.getAssociatedPartitions(oKey);
        }

    /**
     * Return the delegate KeyPartitioningStrategy that maps keys to partitions
     *
     * @return the delegate KeyPartitioningStrategy that maps keys to partitions
     */
    public KeyPartitioningStrategy getDelegate()
        {
        return f_delegate;
        }

    // ----- data members ---------------------------------------------------

    /**
     * The delegate KeyPartitioningStrategy to which this implementation delegates
     * any operation it doesn't support directly
     */
    protected final KeyPartitioningStrategy f_delegate;

    /**
     * The DistributedCache service
     */
    protected PartitionedService m_service;
    }
