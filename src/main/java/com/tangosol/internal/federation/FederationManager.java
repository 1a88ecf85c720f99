package com.tangosol.internal.federation;

import com.tangosol.internal.federation.journal.SyncRequestProcessor;
import com.tangosol.internal.federation.participant.Participant;
import com.tangosol.internal.federation.participant.StateChangeCommand;
import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.internal.federation.service.destination.DestinationController;
import com.tangosol.net.NamedCache;
import com.tangosol.net.partition.SimplePartitionKey;
import com.tangosol.util.Base;

import java.util.concurrent.locks.LockSupport;

/**
 * The federation coordinator MBean of a federated service: drives the state of
 * its destinations and starts a replicate-all.
 */
public class FederationManager
        implements FederationManagerMBean
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Create a FederationManager.
     *
     * @param control  the control of the federated service
     */
    public FederationManager(FederatedCacheControl control)
        {
        f_control = control;
        }

    // ----- FederationManagerMBean interface -------------------------------

    /**
     * A start from STOPPED or ERROR replicates all: the destination missed what changed meanwhile.
     */
    @Override
    public void start(String sParticipant)
        {
        DestinationController controller = f_control.getController(sParticipant);
        boolean               fResync    = controller != null && (controller.isStopped() || controller.isFailed());

        changeState(sParticipant, StateChangeCommand.Action.START);
        if (fResync)
            {
            // the sync requests follow the resume, else the GC of a stopped destination takes them
            long ldtEnd = System.currentTimeMillis() + 60000L;
            while ((controller.isStopped() || controller.isFailed()) && System.currentTimeMillis() < ldtEnd)
                {
                LockSupport.parkNanos(10_000_000L);
                }
            replicateAll(sParticipant);
            }
        }

    @Override
    public void stop(String sParticipant)
        {
        changeState(sParticipant, StateChangeCommand.Action.STOP);
        }

    @Override
    public void pause(String sParticipant)
        {
        changeState(sParticipant, StateChangeCommand.Action.PAUSE);
        }

    /**
     * Put a sync request for the participant into the envelope cache of every
     * partition; the control turns each into a sync of that partition.
     */
    @Override
    public void replicateAll(String sParticipant)
        {
        ensureDestination(sParticipant);

        // a run after a finished one counts afresh; one started while another goes on counts both
        DestinationController controller = f_control.ensureController(sParticipant);
        if (controller.getDestination().isResetReplicateAll())
            {
            controller.resetReplicateAll();
            }
        controller.setReplicateAllStartMillis(Base.getSafeTimeMillis());

        NamedCache cacheEnv = f_control.getEnvelopeCache();
        int        cParts   = f_control.getCacheService().getPartitionCount();
        for (int nPid = 0; nPid < cParts; nPid++)
            {
            cacheEnv.invoke(SimplePartitionKey.getPartitionKey(nPid), new SyncRequestProcessor(sParticipant));
            }
        }

    // ----- helpers --------------------------------------------------------

    /**
     * Write a state change of a destination to the participant state map.
     *
     * @param sParticipant  the participant name
     * @param action        the action
     */
    protected void changeState(String sParticipant, StateChangeCommand.Action action)
        {
        ensureDestination(sParticipant);
        f_control.getCacheService().updateParticipantState(sParticipant, new StateChangeCommand(action));
        }

    /**
     * Check that the name is that of a destination participant.
     *
     * @param sParticipant  the participant name
     */
    protected void ensureDestination(String sParticipant)
        {
        Federation  federation  = f_control.getFederation();
        Participant participant = federation.findParticipant(sParticipant);
        if (participant == null || participant == federation.getLocalParticipant())
            {
            throw new IllegalArgumentException("Not a destination participant: " + sParticipant);
            }
        }

    // ----- data members ---------------------------------------------------

    /**
     * Whether destinations log trace messages (shared by every destination).
     */
    public static boolean s_fTraceLogging;

    private final FederatedCacheControl f_control;
    }
