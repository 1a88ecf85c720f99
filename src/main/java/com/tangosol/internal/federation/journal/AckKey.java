package com.tangosol.internal.federation.journal;

import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.net.partition.KeyPartitioningStrategy;

import java.io.IOException;
import java.util.Objects;

/**
 * The key of the ack cache: the stream of a source partition of a participant into a local
 * partition. A source partition of -1 marks the slot of the local partition's outbound stream id.
 */
public class AckKey
        implements KeyPartitioningStrategy.PartitionAwareKey, PortableObject
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Default constructor for serialization.
     */
    public AckKey()
        {
        }

    /**
     * Construct an AckKey.
     *
     * @param nPidSource    the source partition, or -1 for the outbound slot
     * @param sParticipant  the source participant (or the local one for the outbound slot)
     * @param nPid          the local partition the key lives in
     */
    public AckKey(int nPidSource, String sParticipant, int nPid)
        {
        m_nPidSource   = nPidSource;
        m_sParticipant = sParticipant;
        m_nPid         = nPid;
        }

    // ----- accessors ------------------------------------------------------

    /**
     * @return true if this key holds the outbound stream id of its partition
     */
    public boolean isOutbound()
        {
        return m_nPidSource == -1;
        }

    /**
     * @return the local partition
     */
    @Override
    public int getPartitionId()
        {
        return m_nPid;
        }

    // ----- PortableObject interface ---------------------------------------

    @Override
    public void readExternal(PofReader in) throws IOException
        {
        m_nPidSource   = in.readInt(0);
        m_sParticipant = in.readString(1);
        m_nPid         = in.readInt(2);
        }

    @Override
    public void writeExternal(PofWriter out) throws IOException
        {
        out.writeInt(0, m_nPidSource);
        out.writeString(1, m_sParticipant);
        out.writeInt(2, m_nPid);
        }

    // ----- Object methods -------------------------------------------------

    @Override
    public boolean equals(Object o)
        {
        if (!(o instanceof AckKey))
            {
            return false;
            }
        AckKey that = (AckKey) o;
        return m_nPidSource == that.m_nPidSource && m_nPid == that.m_nPid
               && Objects.equals(m_sParticipant, that.m_sParticipant);
        }

    @Override
    public int hashCode()
        {
        return Objects.hash(m_nPidSource, m_sParticipant, m_nPid);
        }

    @Override
    public String toString()
        {
        return "AckKey{source=" + m_nPidSource + ", participant=" + m_sParticipant + ", partition=" + m_nPid + '}';
        }

    // ----- data members ---------------------------------------------------

    /**
     * The source partition, -1 for the outbound slot.
     */
    private int m_nPidSource;

    /**
     * The participant.
     */
    private String m_sParticipant;

    /**
     * The local partition.
     */
    private int m_nPid;
    }
