package com.tangosol.net.events.federation;

import com.tangosol.net.events.Event;

/**
 * An event about the connection to a federation participant.
 */
public interface FederatedConnectionEvent
        extends Event<FederatedConnectionEvent.Type>
    {
    /**
     * @return the participant name
     */
    String getParticipantName();

    /**
     * The federated connection event types.
     */
    enum Type
        {
        CONNECTING, DISCONNECTED, BACKLOG_EXCESSIVE, BACKLOG_NORMAL, ERROR
        }
    }
