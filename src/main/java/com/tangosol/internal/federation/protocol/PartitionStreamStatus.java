/*
 * Pairs a partition stream id with the id of the last acknowledged batch on that stream, and
 * serializes both through either ExternalizableLite or POF. The ack id starts at -1 and is
 * volatile, so a value set by one thread is visible to readers on other threads. Equality covers
 * the ack id and the stream id, which is compared with Objects.equals so that two null ids match.
 */
package com.tangosol.internal.federation.protocol;

import com.tangosol.io.AbstractEvolvable;
import com.tangosol.io.ExternalizableLite;
import com.tangosol.io.pof.EvolvablePortableObject;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.HashHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

/**
 * The status of a partition stream: its id and the last acknowledged id.
 *
 */
@SuppressWarnings("unused")
public class PartitionStreamStatus
        extends AbstractEvolvable
        implements ExternalizableLite, EvolvablePortableObject
    {
    // -------- constructors -----------------------------------------------

    /**
     * Public constructor for deserialization.
     */
    public PartitionStreamStatus()
        {
        }

    /**
     * Set the partitionStreamId.
     *
     * @param streamId the streamId to set
     * @return this for fluence
     */
    public PartitionStreamStatus setPartitionStreamId(PartitionStreamId streamId)
        {
        // Returns this so a status can be built in one expression, such as new
        // PartitionStreamStatus().setPartitionStreamId(id).
        m_partitionStreamId = streamId;
        return this;
        }

    /**
     * Get the partitionStreamId.
     *
     * @return the partitionStreamId
     */
    public PartitionStreamId getPartitionStreamId()
        {
        return m_partitionStreamId;
        }

    /**
     * Sets the last ack received.
     *
     * @param nAckId the last ack received
     */
    public void setLastAck(long nAckId)
        {
        // Overwrites unconditionally, so passing a lower ack id replaces a higher one.
        m_nLastAckId = nAckId;
        }

    /**
     * Returns most recent ack id received.
     *
     * @return most recent ack id received
     */
    public long getLastAck()
        {
        return m_nLastAckId;
        }

    // -------- Evolvable interface ----------------------------------------

    @Override
    public int getImplVersion()
        {
        return POF_VERSION;
        }

    // -------- ExternalizableLite interface -------------------------------

    @Override
    public void readExternal(DataInput input) throws IOException
        {
        // The stream id goes through ExternalizableHelper and is cast back to PartitionStreamId
        // here. The stream must therefore hold exactly what writeExternal produced: stream id
        // first, ack id second.
        m_partitionStreamId = (PartitionStreamId) ExternalizableHelper.readExternalizableLite(input);
        m_nLastAckId        = input.readLong();
        }

    @Override
    public void writeExternal(DataOutput output) throws IOException
        {
        ExternalizableHelper.writeExternalizableLite(output, m_partitionStreamId);
        output.writeLong(m_nLastAckId);
        }

    // -------- PortableObject interface -----------------------------------

    @Override
    public void readExternal(PofReader in) throws IOException
        {
        // POF uses index 0 for the stream id object and 1 for the ack id, and this read replaces
        // the -1 default with whatever index 1 holds.
        m_partitionStreamId = in.readObject(0);
        m_nLastAckId        = in.readLong(1);
        }

    @Override
    public void writeExternal(PofWriter out) throws IOException
        {
        out.writeObject(0, m_partitionStreamId);
        out.writeLong(1, m_nLastAckId);
        }

    // -------- Object interface -------------------------------------------

    @Override
    public String toString()
        {
        return "PartitionStreamStatus {" +
               m_partitionStreamId +
               ", LastAck=" + m_nLastAckId +
               '}';
        }

    @Override
    public boolean equals(Object o)
        {
        if (this == o)
            {
            return true;
            }
        if (o == null || !(o instanceof PartitionStreamStatus))
            {
            return false;
            }
        PartitionStreamStatus that = (PartitionStreamStatus) o;
        return m_nLastAckId == that.m_nLastAckId &&
               POF_VERSION == that.POF_VERSION &&
               Objects.equals(m_partitionStreamId, that.m_partitionStreamId);
        }

    @Override
    public int hashCode()
        {
        // Folds the ack id and the constant POF_VERSION into one hash, then combines that with the
        // stream id's hash, covering the same fields equals compares.
        return HashHelper.hash(m_partitionStreamId, HashHelper.hash(m_nLastAckId, POF_VERSION));
        }

    // -------- data members ----------------------------------------------

    /**
     * The id of the partition stream.
     */
    private PartitionStreamId m_partitionStreamId;

    /**
     * The id of the last acknowledged batch.
     */
    private volatile long m_nLastAckId = -1;


    /**
     * Version reported by getImplVersion; it is static, so every instance reports the same value.
     */
    public static final int POF_VERSION = 1;
    }
