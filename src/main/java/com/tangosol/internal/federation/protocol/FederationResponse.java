package com.tangosol.internal.federation.protocol;

import com.oracle.common.base.Continuation;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.net.messaging.Message;
import com.tangosol.net.messaging.Response;

import java.io.IOException;

/**
 * The response to a federation request: the request id, whether it failed and
 * the result (a reason String on failure).
 */
public class FederationResponse
        extends AbstractFederationMessage
        implements Response
    {
    // ----- Message interface ----------------------------------------------

    @Override
    public int getTypeId()
        {
        return TYPE_ID;
        }

    /**
     * A response completes its request where it is received, so it needs no
     * processing: the continuation is completed without a reply.
     */
    @Override
    public void process(Continuation<Message> continuation)
        {
        continuation.proceed(null);
        }

    // ----- Response interface ---------------------------------------------

    @Override
    public long getRequestId()
        {
        return m_nRequestId;
        }

    /**
     * @param nId  the id of the request this response answers
     */
    public void setRequestId(long nId)
        {
        m_nRequestId = nId;
        }

    @Override
    public boolean isFailure()
        {
        return m_fFailure;
        }

    /**
     * @param fFailure  whether the request failed
     */
    public void setFailure(boolean fFailure)
        {
        m_fFailure = fFailure;
        }

    @Override
    public Object getResult()
        {
        return m_oResult;
        }

    /**
     * @param oResult  the result
     */
    public void setResult(Object oResult)
        {
        m_oResult = oResult;
        }

    // ----- PortableObject interface ---------------------------------------

    @Override
    public void readExternal(PofReader in) throws IOException
        {
        m_nRequestId = in.readLong(0);
        m_fFailure   = in.readBoolean(1);
        m_oResult    = in.readObject(2);
        }

    @Override
    public void writeExternal(PofWriter out) throws IOException
        {
        out.writeLong(0, m_nRequestId);
        out.writeBoolean(1, m_fFailure);
        out.writeObject(2, m_oResult);
        }

    // ----- Object interface -----------------------------------------------

    @Override
    public String toString()
        {
        return "FederationResponse{RequestId=" + m_nRequestId + ", Failure=" + m_fFailure
               + ", Result=" + m_oResult + '}';
        }

    // ----- data members ---------------------------------------------------

    private long m_nRequestId;

    private boolean m_fFailure;

    private Object m_oResult;

    /**
     * The POF and message type id.
     */
    public static final int TYPE_ID = 432;
    }
