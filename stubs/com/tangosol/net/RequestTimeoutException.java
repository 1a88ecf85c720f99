// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;

import java.io.IOException;

/**
 * A request did not complete in time.
 */
public class RequestTimeoutException
        extends RuntimeException
        implements PortableObject
    {
    /**
     * Construct a RequestTimeoutException (for POF).
     */
    public RequestTimeoutException()
        {
        }

    /**
     * @param sMsg  the reason
     */
    public RequestTimeoutException(String sMsg)
        {
        super(sMsg);
        m_sMsg = sMsg;
        }

    /**
     * @param sMsg   the reason
     * @param cause  the cause
     */
    public RequestTimeoutException(String sMsg, Throwable cause)
        {
        super(sMsg, cause);
        m_sMsg = sMsg;
        }

    @Override
    public String getMessage()
        {
        return m_sMsg;
        }

    // ----- PortableObject interface --------------------------------------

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

    /**
     * The reason, kept apart from Throwable's so that POF can restore it.
     */
    private String m_sMsg;
    }
