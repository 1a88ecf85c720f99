package com.tangosol.internal.federation.protocol;

import com.oracle.common.base.Continuation;
import com.oracle.common.net.exabus.EndPoint;
import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.net.messaging.Message;

/**
 * A message of the federation protocol, received over the message bus.
 */
public interface FederationMessage
        extends Message
    {
    /**
     * @return the end point the message came from or is sent to
     */
    EndPoint getEndPoint();

    /**
     * @param endPoint  the end point the message came from or is sent to
     */
    void setEndPoint(EndPoint endPoint);

    /**
     * @param control  the control that processes the message
     */
    void setControl(FederatedCacheControl control);

    /**
     * @param sParticipant  the name of the sending participant (null if unknown)
     */
    void setParticipantName(String sParticipant);

    /**
     * @param cb  the size of the received message in bytes
     */
    void setMessageLength(long cb);

    /**
     * @param ldt  the time the message was received
     */
    void setReceivedTimestamp(long ldt);

    /**
     * Process the received message.
     *
     * @param continuation  receives the reply (or null) once processing is done
     */
    void process(Continuation<Message> continuation);
    }
