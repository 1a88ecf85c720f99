package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.TransactionId;

import java.io.Serializable;

/**
 * A transaction id drawn from a block of ids that the {@link XidManager} handed to a member; the
 * upper bits of the id are the block id, so the id alone names its block.
 */
public class SimpleXid
        implements TransactionId, Serializable
    {
    /**
     * Construct a SimpleXid.
     *
     * @param lXid  the transaction id
     */
    public SimpleXid(long lXid)
        {
        f_lId = lXid;
        }

    /**
     * Return the id of the block this xid was drawn from.
     *
     * @return the block id
     */
    public long getBlockId()
        {
        return f_lId >>> BLOCK_BITS;
        }

    // ----- TransactionId interface ----------------------------------------

    @Override
    public long getId()
        {
        return f_lId;
        }

    // ----- Object methods -------------------------------------------------

    @Override
    public boolean equals(Object o)
        {
        return o instanceof SimpleXid && ((SimpleXid) o).f_lId == f_lId;
        }

    @Override
    public int hashCode()
        {
        return Long.hashCode(f_lId);
        }

    @Override
    public String toString()
        {
        return "Xid(" + f_lId + ')';
        }

    // ----- constants and data members -------------------------------------

    /**
     * The number of low bits of an id that number it within its block.
     */
    public static final int BLOCK_BITS = 16;

    /**
     * The transaction id.
     */
    private final long f_lId;
    }
