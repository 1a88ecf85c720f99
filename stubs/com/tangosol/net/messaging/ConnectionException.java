// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.messaging;

import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;

import java.io.IOException;

/**
 * Signals a failure of a connection; serialized with its message only.
 */
public class ConnectionException
        extends RuntimeException
        implements PortableObject
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Construct an exception (used by deserialization).
     */
    public ConnectionException()
        {
        }

    /**
     * Construct an exception.
     *
     * @param sMessage  the detail message
     */
    public ConnectionException(String sMessage)
        {
        m_sMessage = sMessage;
        }

    // ----- Throwable methods ----------------------------------------------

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
