package com.tangosol.internal.federation.protocol;

import com.oracle.common.net.exabus.EndPoint;
import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.io.pof.PortableObject;

/**
 * The base of the federation protocol messages: the receiving side's context
 * (control, sender, end point, size, receive time), none of which is serialized.
 */
public abstract class AbstractFederationMessage
        implements FederationMessage, PortableObject
    {
    // ----- accessors ------------------------------------------------------

    /**
     * @param nVersion  the protocol version the message was created for
     */
    public void setImplVersion(int nVersion)
        {
        m_nImplVersion = nVersion;
        }

    /**
     * @return the protocol version the message was created for
     */
    public int getImplVersion()
        {
        return m_nImplVersion;
        }

    /**
     * @return the control that processes the message
     */
    public FederatedCacheControl getControl()
        {
        return m_control;
        }

    @Override
    public void setControl(FederatedCacheControl control)
        {
        m_control = control;
        }

    /**
     * @return the name of the sending participant, or null when unknown
     */
    public String getParticipantName()
        {
        return m_sParticipant;
        }

    @Override
    public void setParticipantName(String sParticipant)
        {
        m_sParticipant = sParticipant;
        }

    @Override
    public EndPoint getEndPoint()
        {
        return m_endPoint;
        }

    @Override
    public void setEndPoint(EndPoint endPoint)
        {
        m_endPoint = endPoint;
        }

    /**
     * @return the size of the received message in bytes
     */
    public long getMessageLength()
        {
        return m_cbMessage;
        }

    @Override
    public void setMessageLength(long cb)
        {
        m_cbMessage = cb;
        }

    /**
     * @return the time the message was received
     */
    public long getReceivedTimestamp()
        {
        return m_ldtReceived;
        }

    @Override
    public void setReceivedTimestamp(long ldt)
        {
        m_ldtReceived = ldt;
        }

    // ----- data members ---------------------------------------------------

    private transient int m_nImplVersion;

    private transient FederatedCacheControl m_control;

    private transient String m_sParticipant;

    private transient EndPoint m_endPoint;

    private transient long m_cbMessage;

    private transient long m_ldtReceived;
    }
