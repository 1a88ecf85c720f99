// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;

import java.io.IOException;

/**
 * A 128-bit identifier, unique when generated.
 */
public class UUID
        implements PortableObject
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

    // ----- data members ---------------------------------------------------

    private long m_lHigh;
    private long m_lLow;
    }
