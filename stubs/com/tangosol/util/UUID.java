// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A 128-bit identifier, unique when generated, compared by value.
 */
public class UUID
        implements ExternalizableLite, PortableObject
    {
    /**
     * Generate a new unique identifier.
     */
    public UUID()
        {
        java.util.UUID uuid = java.util.UUID.randomUUID();
        m_lHigh = uuid.getMostSignificantBits();
        m_lLow  = uuid.getLeastSignificantBits();
        }

    // ----- ExternalizableLite interface -----------------------------------

    @Override
    public void readExternal(DataInput in)
            throws IOException
        {
        m_lHigh = in.readLong();
        m_lLow  = in.readLong();
        }

    @Override
    public void writeExternal(DataOutput out)
            throws IOException
        {
        out.writeLong(m_lHigh);
        out.writeLong(m_lLow);
        }

    // ----- PortableObject interface ---------------------------------------

    @Override
    public void readExternal(PofReader in)
            throws IOException
        {
        m_lHigh = in.readLong(0);
        m_lLow  = in.readLong(1);
        }

    @Override
    public void writeExternal(PofWriter out)
            throws IOException
        {
        out.writeLong(0, m_lHigh);
        out.writeLong(1, m_lLow);
        }

    // ----- Object methods -------------------------------------------------

    @Override
    public boolean equals(Object o)
        {
        return o instanceof UUID && ((UUID) o).m_lHigh == m_lHigh && ((UUID) o).m_lLow == m_lLow;
        }

    @Override
    public int hashCode()
        {
        return Long.hashCode(m_lHigh ^ m_lLow);
        }

    @Override
    public String toString()
        {
        return new java.util.UUID(m_lHigh, m_lLow).toString();
        }

    // ----- data members ---------------------------------------------------

    private long m_lHigh;
    private long m_lLow;
    }
