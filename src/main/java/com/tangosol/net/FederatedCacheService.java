package com.tangosol.net;

import com.tangosol.internal.federation.participant.StateChangeCommand;
import com.tangosol.internal.federation.service.FederatedCacheComponent;

/**
 * A partitioned cache service whose changes are federated to other participants.
 */
public interface FederatedCacheService
        extends DistributedCacheService
    {
    /**
     * Change the state of a destination participant: the command is written to
     * the service's participant state map, which the participant's controller
     * watches.
     *
     * @param sParticipant  the destination participant name
     * @param cmd           the state change
     */
    default void updateParticipantState(String sParticipant, StateChangeCommand cmd)
        {
        ((FederatedCacheComponent) this).getParticipantStateMap().put(sParticipant, cmd);
        }
    }
