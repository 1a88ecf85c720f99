package com.tangosol.net.events.federation;

import com.tangosol.net.events.Event;

/**
 * An event about the replication of one partition to a participant.
 */
public interface FederatedPartitionEvent
        extends Event<FederatedPartitionEvent.Type>
    {
    /**
     * @return the partition id
     */
    int getPartitionId();

    /**
     * @return the remote participant name
     */
    String getParticipant();

    /**
     * @return the local participant name
     */
    String getLocalParticipant();

    /**
     * The federated partition event types.
     */
    enum Type
        {
        SYNCING, SYNCED
        }
    }
