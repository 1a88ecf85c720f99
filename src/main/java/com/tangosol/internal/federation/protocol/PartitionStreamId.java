/*
 * Identifies one stream of a partition by a primary id taken from the clock at reset and a
 * secondary counter that the caller increments. Equality and hashing use only these two numbers,
 * and both POF and ExternalizableLite encode them as a long followed by an int. A separate stored
 * flag records whether the id has been persisted. It is transient, thread-safe, excluded from
 * equality and never serialized, so a deserialized id always starts as not stored.
 */
package com.tangosol.internal.federation.protocol;

import com.tangosol.io.AbstractEvolvable;
import com.tangosol.io.ExternalizableLite;
import com.tangosol.io.pof.EvolvablePortableObject;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.util.Base;
import com.tangosol.util.HashHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A unique identifier of a stream for a partition.
 *
 */
@SuppressWarnings("unused")
public class PartitionStreamId
        extends AbstractEvolvable
        implements EvolvablePortableObject, ExternalizableLite
    {
    // ---- constructors  ---------------------------------------------------

    /**
     * Default constructor for serialization.
     */
    public PartitionStreamId()
        {
        }

    /**
     * Reset the partition stream id, using the current time as the primary id
     * and 0 as the secondary id.
     *
     * @return the PartitionStreamId
     */
    public PartitionStreamId reset()
        {
        // Starts a new stream: a reset at safe time 5000 yields (5000, 0), and one incrSecondaryId
        // then gives (5000, 1). A freshly constructed id is (0, 0) until reset is called, and
        // returning this allows chaining.
        m_lPrimaryId     = Base.getSafeTimeMillis();
        m_nSecondaryId = 0;
        return this;
        }

    /**
     * Returns the primary id.
     *
     * @return the primary id
     */
    public long getPrimaryId()
        {
        return m_lPrimaryId;
        }

    /**
     * Set the secondary id.
     *
     * @param nSecondaryId  value of secondary id
     */
    public void setSecondaryId(int nSecondaryId)
        {
        this.m_nSecondaryId = nSecondaryId;
        }

    /**
     * Return the secondary id.
     *
     * @return the secondary id
     */
    public int getSecondaryId()
        {
        return m_nSecondaryId;
        }

    /**
     * Increment the secondary id.
     */
    public void incrSecondaryId()
        {
        // A plain increment with no synchronization; at Integer.MAX_VALUE the int wraps to
        // Integer.MIN_VALUE.
        m_nSecondaryId++;
        }

    /**
     * Returns true if this id has been marked as stored.
     *
     * @return true if this id has been persisted to the store
     */
    public boolean isStored()
        {
        return f_fStored.get();
        }

    /**
     * Mark this id as stored.
     */
    public void setStored()
        {
        // One-way: nothing in this class clears the flag again, and reset does not touch it.
        f_fStored.set(true);
        }


    // -------- Evolvable interface ----------------------------------------

    @Override
    public int getImplVersion()
        {
        return POF_VERSION;
        }

    // -------- PortableObject interface -----------------------------------

    @Override
    public void readExternal(PofReader in) throws IOException
        {
        // Both encodings keep the same order, primary then secondary, and each read must stay in
        // step with its matching write method.
        m_lPrimaryId     = in.readLong(0);
        m_nSecondaryId = in.readInt(1);
        }

    @Override
    public void writeExternal(PofWriter out) throws IOException
        {
        out.writeLong(0, m_lPrimaryId);
        out.writeInt(1, m_nSecondaryId);
        }

    // ----- ExternalizableLite interface --------------------------------------

    @Override
    public void readExternal(DataInput input) throws IOException
        {
        m_lPrimaryId     = input.readLong();
        m_nSecondaryId = input.readInt();
        }

    @Override
    public void writeExternal(DataOutput output) throws IOException
        {
        output.writeLong(m_lPrimaryId);
        output.writeInt(m_nSecondaryId);
        }

    // ----- Object interface -------------------------------------------------

    @Override
    public String toString()
        {
        return "PartitionStreamId{" +
                "PrimaryId=" + m_lPrimaryId +
                ", SecondaryId=" + m_nSecondaryId +
                '}';
        }

    @Override
    public boolean equals(Object o)
        {
        if (this == o)
            {
            return true;
            }
        // Accepts subclasses via instanceof. The stored flag is ignored, so a stored and an
        // unstored id with the same numbers are equal.
        if (o == null || !(o instanceof PartitionStreamId))
            {
            return false;
            }
        PartitionStreamId that = (PartitionStreamId) o;
        return m_lPrimaryId == that.m_lPrimaryId && m_nSecondaryId == that.m_nSecondaryId;
        }

    @Override
    public int hashCode()
        {
        // Hashes exactly the fields compared in equals, keeping the two consistent when ids are
        // used as map keys.
        return HashHelper.hash(m_lPrimaryId, m_nSecondaryId);
        }

    // ----- data members -----------------------------------------------------

    /**
     * The primary id that represents the time of creation.
     */
    private long m_lPrimaryId;

    /**
     * The secondary id.
     */
    private int m_nSecondaryId;

    /**
     * Flag that indicates whether this id is persisted to the store.
     */
    private transient final AtomicBoolean f_fStored = new AtomicBoolean(false);


    public static final int POF_VERSION = 1;
    }
