/*
 * Wraps another KeyAssociator so that keys carrying their own partition are kept away from the
 * delegate, while every other key and the init call go straight through. It mirrors
 * FederationKeyPartitioningStrategy, which reads the partition directly from the same kind of key.
 */
package com.tangosol.internal.federation.service;

import com.tangosol.net.PartitionedService;
import com.tangosol.net.partition.KeyAssociator;
import com.tangosol.net.partition.KeyPartitioningStrategy;

/**
 * A concrete implementation of KeyAssociator that allows for naturally
 * partitioned keys (as well as custom key associators) to be used.
 */
public class FederationKeyAssociator
        implements KeyAssociator
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Construct an instance of FederationKeyAssociator.
     */
    public FederationKeyAssociator(KeyAssociator delegate)
        {
        // The delegate must not be null: init and getAssociatedKey dereference it without a check.
        f_delegate = delegate;
        }

    // ----- FederationKeyAssociator methods ---------------------------------

    /**
     * {@inheritDoc KeyAssociator#init}
     */
    public void init(PartitionedService service)
        {
        f_delegate.init(service);
        }

    /**
     * {@inheritDoc KeyAssociator#getAssociatedKey}
     */
    public Object getAssociatedKey(Object oKey)
        {
        // A PartitionAwareKey yields null and never reaches the delegate; any other key, including
        // null, is passed on unchanged.
        return oKey instanceof KeyPartitioningStrategy.PartitionAwareKey ? null : f_delegate.getAssociatedKey(oKey);
        }

    /**
     * Return the delegate KeyAssociator
     *
     * @return the delegate KeyAssociator
     */
    public KeyAssociator getDelegate()
        {
        return f_delegate;
        }

    // ----- data members ---------------------------------------------------

    /**
     * The delegate KeyAssociator to which this implementation delegates
     * any operation it doesn't support directly
     */
    protected final KeyAssociator f_delegate;
    }
