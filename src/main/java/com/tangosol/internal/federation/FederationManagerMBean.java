package com.tangosol.internal.federation;

import com.tangosol.net.management.annotation.Description;

/**
 * The operations of the federation coordinator of a federated service.
 */
@Description("Coordinates the destinations of a federated service.")
public interface FederationManagerMBean
    {
    /**
     * Start replicating to a destination participant.
     *
     * @param sParticipant  the participant name
     */
    @Description("Start replicating to the named participant.")
    void start(String sParticipant);

    /**
     * Stop replicating to a destination participant.
     *
     * @param sParticipant  the participant name
     */
    @Description("Stop replicating to the named participant.")
    void stop(String sParticipant);

    /**
     * Pause replicating to a destination participant.
     *
     * @param sParticipant  the participant name
     */
    @Description("Pause replicating to the named participant.")
    void pause(String sParticipant);

    /**
     * Replicate the content of every partition to a destination participant.
     *
     * @param sParticipant  the participant name
     */
    @Description("Replicate all cache data to the named participant.")
    void replicateAll(String sParticipant);
    }
