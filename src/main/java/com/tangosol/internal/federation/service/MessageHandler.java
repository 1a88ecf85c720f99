/*
 * Contract for exchanging federation messages and requests with remote participants named by
 * string. start and stop bracket the handler's life, sendMessage and sendRequest address one
 * participant each, and disconnect drops a single remote participant.
 */
package com.tangosol.internal.federation.service;

import com.tangosol.internal.federation.service.bus.EndPointManager;
import com.tangosol.net.messaging.Message;
import com.tangosol.net.messaging.Request;

/**
 * The MessageHandler is responsible for message exchanges exchanged between Federation members
 *
 */
public interface MessageHandler
    {
    /**
     * Gives access to the EndPointManager this handler works with; sendMessage's packed result
     * combines an endpoint id with a message id.
     */
    EndPointManager getEndPointManager();

    /**
     * Send a message to the specific participant and return the send EndPointId and messageID
     * @param message the message to send
     * @param sParticipant the participant to send it to
     * @return the packed value of the EndPoint Id and Message Id
     */
    long sendMessage(Message message, String sParticipant);

    /**
     * Send a request to the specific participant and return the status
     * @param request the request to send
     * @param sParticipant the participant to send it to
     * @return the Status related to the request
     */
    Request.Status sendRequest(Request request, String sParticipant);

    /**
     * Start the message handler
     */
    void start();

    /**
     * Stop the message handler
     */
    void stop();

    /**
     * Disconnect a remote participant
     * @param sRemoteParticipant the participant to disconnect
     */
    void disconnect(String sRemoteParticipant);
    }
