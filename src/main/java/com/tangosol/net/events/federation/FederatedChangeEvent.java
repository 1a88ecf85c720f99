package com.tangosol.net.events.federation;

import com.tangosol.coherence.federation.ChangeRecord;
import com.tangosol.net.events.Event;

import java.util.Map;

/**
 * An event carrying federated changes, whose interceptors may modify or reject
 * the change records.
 */
public interface FederatedChangeEvent
        extends Event<FederatedChangeEvent.Type>
    {
    /**
     * @return the change records by cache name
     */
    Map<String, Iterable<ChangeRecord<Object, Object>>> getChanges();

    /**
     * @return the participant the changes come from or go to
     */
    String getParticipant();

    /**
     * The federated change event types.
     */
    enum Type
        {
        /**
         * Local changes about to be journaled.
         */
        COMMITTING_LOCAL,
        /**
         * Changes from a remote participant about to be applied.
         */
        COMMITTING_REMOTE,
        /**
         * Changes about to be replicated to a participant.
         */
        REPLICATING
        }
    }
