// Stand-in for the host engine: the base of the runtime exceptions that POF carries with their message.
package com.tangosol.net;

import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;

import java.io.IOException;

/**
 * A runtime exception serialized with its message only.
 */
public abstract class PortableRuntimeException
        extends RuntimeException
        implements PortableObject
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Construct an exception without a message (for POF).
     */
    protected PortableRuntimeException()
        {
        }

    /**
     * @param sMsg  the reason
     */
    protected PortableRuntimeException(String sMsg)
        {
        super(sMsg);
        m_sMsg = sMsg;
        }

    /**
     * @param sMsg   the reason
     * @param cause  the cause
     */
    protected PortableRuntimeException(String sMsg, Throwable cause)
        {
        super(sMsg, cause);
        m_sMsg = sMsg;
        }

    @Override
    public String getMessage()
        {
        return m_sMsg;
        }

    // ----- PortableObject interface ---------------------------------------

    @Override
    public void readExternal(PofReader in)
            throws IOException
        {
        m_sMsg = in.readString(0);
        }

    @Override
    public void writeExternal(PofWriter out)
            throws IOException
        {
        out.writeString(0, m_sMsg);
        }

    // ----- data members ---------------------------------------------------

    /**
     * The reason, kept apart from Throwable's so that POF can restore it.
     */
    private String m_sMsg;
    }
