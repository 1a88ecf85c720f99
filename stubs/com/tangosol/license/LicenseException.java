// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.license;

import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;

import java.io.IOException;

/**
 * An exception type that the federation POF context registers; nothing here raises it.
 */
public class LicenseException
        extends RuntimeException
        implements PortableObject
    {
    /**
     * Create the exception (for deserialization).
     */
    public LicenseException()
        {
        }

    /**
     * Create the exception with a message.
     */
    public LicenseException(String sMessage)
        {
        m_sMessage = sMessage;
        }

    @Override
    public String getMessage()
        {
        return m_sMessage;
        }

    // ----- PortableObject interface ---------------------------------------

    @Override
    public void readExternal(PofReader in)
            throws IOException
        {
        m_sMessage = in.readString(0);
        }

    @Override
    public void writeExternal(PofWriter out)
            throws IOException
        {
        out.writeString(0, m_sMessage);
        }

    // ----- data members ---------------------------------------------------

    private String m_sMessage;
    }
