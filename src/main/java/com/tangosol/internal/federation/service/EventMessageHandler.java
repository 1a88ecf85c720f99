/*
 * A MessageHandler that sends nothing itself. Sending a replicate message only acknowledges its
 * last entry in the control's replication status and reports the message length. Requests, start,
 * stop and disconnect do nothing.
 */
package com.tangosol.internal.federation.service;

import com.tangosol.internal.federation.protocol.ReplicateMessage;
import com.tangosol.internal.federation.service.bus.EndPointManager;
import com.tangosol.net.messaging.Message;
import com.tangosol.net.messaging.Request;

public class EventMessageHandler
        implements MessageHandler {

    public EventMessageHandler(FederatedCacheControl control, EndPointManager manager) {
        f_control = control;
        f_manager = manager;
    }

    @Override
    public EndPointManager getEndPointManager() {
        return f_manager;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public long sendMessage(Message message, String sParticipant) {
        // acknowledge the last replicated entry for the participant
        f_control.getReplicationStatus().ack(sParticipant, ((ReplicateMessage) message).getLast());

        // The reported length is the message's own length, as if it had been sent.
        return ((ReplicateMessage) message).getMessageLength();
    }

    @Override
    public Request.Status sendRequest(Request request, String sParticipant) {
        // No request is ever sent, so no status is returned.
        return null;
    }

    @Override
    public void disconnect(String sParticipant) {
    }

    private final FederatedCacheControl      f_control;
    private final EndPointManager            f_manager;
}
