package com.tangosol.internal.federation.journal;

import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.net.partition.KeyPartitioningStrategy;

import java.io.IOException;

/**
 * A long value (an envelope or record id) that names the partition it belongs to; the key of
 * the envelope cache. Ordered by partition, then by value.
 */
public class PartitionAwareLong
        implements Comparable<PartitionAwareLong>, KeyPartitioningStrategy.PartitionAwareKey, PortableObject
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Default constructor for serialization.
     */
    public PartitionAwareLong()
        {
        }

    /**
     * Construct a PartitionAwareLong.
     *
     * @param nPid    the partition id
     * @param lValue  the value
     */
    public PartitionAwareLong(int nPid, long lValue)
        {
        m_nPid   = nPid;
        m_lValue = lValue;
        }

    // ----- accessors ------------------------------------------------------

    /**
     * @return the partition id
     */
    @Override
    public int getPartitionId()
        {
        return m_nPid;
        }

    /**
     * @return the value
     */
    public long getLong()
        {
        return m_lValue;
        }

    // ----- Comparable interface -------------------------------------------

    @Override
    public int compareTo(PartitionAwareLong that)
        {
        int n = Integer.compare(m_nPid, that.m_nPid);

        return n == 0 ? Long.compare(m_lValue, that.m_lValue) : n;
        }

    // ----- PortableObject interface ---------------------------------------

    @Override
    public void readExternal(PofReader in) throws IOException
        {
        m_nPid   = in.readInt(0);
        m_lValue = in.readLong(1);
        }

    @Override
    public void writeExternal(PofWriter out) throws IOException
        {
        out.writeInt(0, m_nPid);
        out.writeLong(1, m_lValue);
        }

    // ----- Object methods -------------------------------------------------

    @Override
    public boolean equals(Object o)
        {
        return o instanceof PartitionAwareLong
               && ((PartitionAwareLong) o).m_nPid == m_nPid
               && ((PartitionAwareLong) o).m_lValue == m_lValue;
        }

    @Override
    public int hashCode()
        {
        return 31 * m_nPid + Long.hashCode(m_lValue);
        }

    @Override
    public String toString()
        {
        return "PartitionAwareLong{" + m_nPid + ", " + m_lValue + '}';
        }

    // ----- data members ---------------------------------------------------

    /**
     * The partition id.
     */
    private int m_nPid;

    /**
     * The value.
     */
    private long m_lValue;
    }
