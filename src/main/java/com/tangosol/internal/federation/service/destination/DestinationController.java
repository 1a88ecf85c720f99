/*
 * Drives replication of journal data from this member to one remote participant through a
 * non-blocking finite state machine, whose legal transitions are declared by annotations on the
 * inner Model. Callers add partition sets to an atomically swapped pending set and queue
 * runnables. On each entry to SENDING, the FSM thread runs the queued runnables, takes the whole
 * pending set, hands it to a DestinationSender and merges back whatever stayed unsent. The send
 * outcome chooses between YIELDING, IDLE, the disconnect path and a connect retry loop with
 * quadratic backoff, while BandwidthControl caps the bytes sent per one-second interval. The inner
 * Destination exposes the counters gathered here as management attributes and operations, and two
 * Guardian wrappers keep the FSM thread alive when a guard timeout fires.
 */
package com.tangosol.internal.federation.service.destination;

import com.tangosol.coherence.config.ResolvableParameterList;
import com.tangosol.config.expression.Parameter;
import com.tangosol.internal.federation.FederationManager;
import com.tangosol.internal.federation.journal.PartitionAwareLong;
import com.tangosol.internal.federation.journal.SyncRequest;
import com.tangosol.internal.federation.participant.Participant;
import com.tangosol.internal.federation.participant.StateChangeCommand;
import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.internal.federation.service.bus.DisconnectedException;
import com.tangosol.internal.federation.service.tracker.EnvelopeSequence;
import com.tangosol.internal.federation.service.tracker.JournalReplicationStatus;
import com.tangosol.internal.federation.util.JournalTrace;
import com.tangosol.internal.federation.util.StreamingPercentiles;
import com.tangosol.internal.util.DefaultDaemonPoolDependencies;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.GuardSupport;
import com.tangosol.net.Guardable;
import com.tangosol.net.Guardian;
import com.tangosol.net.Member;
import com.tangosol.net.NamedCache;
import com.tangosol.net.RequestTimeoutException;
import com.tangosol.net.events.internal.InterceptorManager;
import com.tangosol.net.management.Registry;
import com.tangosol.net.partition.PartitionSet;
import com.tangosol.util.Base;
import com.tangosol.util.fsm.AnnotationDrivenModel;
import com.tangosol.util.fsm.Event;
import com.tangosol.util.fsm.ExecutionContext;
import com.tangosol.util.fsm.FiniteStateMachine;
import com.tangosol.util.fsm.Instruction;
import com.tangosol.util.fsm.NonBlockingFiniteStateMachine;
import com.tangosol.util.fsm.annotations.OnEnterState;
import com.tangosol.util.fsm.annotations.OnExitState;
import com.tangosol.util.fsm.annotations.Transition;
import com.tangosol.util.fsm.annotations.Transitions;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.management.Notification;

/**
* The DestinationController manages sending replication data to
* a single participant.
* <p>
* This controller is also responsible for exposing most of the federation
* statistics and management operations (see the implementation of the
* {@link Destination}
* interface).
*/
public class DestinationController
    {
    // ----- public constructors --------------------------------------------

    /**
    * Construct a DestinationController for a participating cluster.
    * <p>
    * Each DestinationController for a Federation has a 1:1 mapping with
    * destination clusters.
    *
    * @param control       The {@link FederatedCacheControl}.
    * @param participant   The {@link Participant} that descibes the
    *                      destination cluster.
    */
    public DestinationController(FederatedCacheControl     control,
                                 Participant               participant)
        {
        // The replication status is fetched once and kept; every rewind, timeout scan and backlog
        // figure in this class goes through this same tracker instance.
        f_control               = control;
        f_repStatus             = control.getReplicationStatus();
        f_destination           = new Destination();
        f_participant           = participant;

        // The cap is read from the participant once and kept. BandwidthControl disables the cap
        // for a value of zero or below, and getMaxBandwidth reports from this cached copy, so later
        // changes to the participant are not seen here.
        f_nMaxBandwidth         = f_participant.getMaxBandwidth();
        f_participantType       = f_participant.getType();
        f_bandwidthControl      = new BandwidthControl(f_nMaxBandwidth);
        // One timeout value is shared by three users: the sender, the FSM task execution timeout,
        // and the acknowledgement timeout scan in enterSending.
        f_cSendTimeoutMillis    = participant.getSendTimeoutMillis();
        // The sender is given this controller's BandwidthControl instance, so the sender,
        // enterSending and getYieldingTime all read and write one shared one-second window.
        f_sender                = new DestinationSender(new DestinationSender.DefaultDependencies().setControl(control).setParticipant(participant)
                                                                                                   .setBatchSize(participant.getBatchEntryCount()).setSendTimeoutMillis(f_cSendTimeoutMillis)
                                                                                                   .setBandwidthControl(f_bandwidthControl));

        // The pending set must be non-null before the FSM starts, because sendPendingPartitions
        // and clear assert it is never null. It starts as an empty set produced by the control.
        f_atomicPartsPending.set(control.instantiatePartitionSet());

        String sParticipantName = participant.getName();
        String sServiceName     = control.getCacheServiceName();
        String sControllerName  = "DestinationController";
        // For a service named S and a participant named P, the thread group is "S:Sender[P]" and
        // the controller name is "S:DestinationController[P]".
        String sDaemon          = sServiceName + ":Sender[" + sParticipantName + ']';
        String sController      = sServiceName + ":" + sControllerName + '[' + sParticipantName + ']';

        DefaultDaemonPoolDependencies deps = new DefaultDaemonPoolDependencies();
        // The cache service is cast to Guardian and wrapped. A guard timeout on the FSM thread
        // then logs and re-registers through NonTerminatingGuardable.terminate instead of ending
        // the thread.
        NonTerminatingGuardian guardian = new NonTerminatingGuardian((Guardian)control.getCacheService(), sController);
        deps.setGuardian(guardian);
        deps.setName(sController);
        deps.setThreadGroup(new ThreadGroup(sDaemon));

        // register the participant's event interceptors
        InterceptorManager manager = control.getBackingMapManager()
                .getCacheFactory().getResourceRegistry().getResource(
                        InterceptorManager.class);

        // The participant's interceptor builders resolve against a parameter list that holds only
        // the service name, under the key "service-name".
        ResolvableParameterList parameters = new ResolvableParameterList();

        parameters.add(new Parameter("service-name", sServiceName));

        // The interceptors are registered before the FSM is built and started, so they are in
        // place before any state handler can run.
        manager.registerEventInterceptors(participant.getEventInterceptorBuilders(), parameters);

        // The machine runs the annotation-driven Model over the State enum and starts in INITIAL.
        // Each task's execution timeout equals the send timeout, and its associated key is built
        // from the service and participant names.
        f_fsm = new NonBlockingFiniteStateMachine<>(sControllerName,
                                                    new AnnotationDrivenModel<>(State.class, new Model()),
                                                    State.INITIAL,
                                                    deps,
                                                    false,
                                                    new NonBlockingFiniteStateMachine.DefaultTaskDependencies()
                                                                .setExecutionTimeoutMillis(f_cSendTimeoutMillis)
                                                                .setAssociatedKey("Associated-Key:" + sServiceName + ':' + sParticipantName));

        // Starting the machine does not start replication. It sits in INITIAL until send() or
        // Destination.start() posts STARTING.
        f_fsm.start();
        }

    // ----- DestinationController public methods ---------------------------

    /**
    * During the course of sending replication data, we received notification
    * from the transport that we were disconnected from the participant
    * cluster.  Reset the acknowledged message count and move to the
    * DISCONNECTED state.
    */
    public void onEndpointDisconnected()
        {
        // Setting the acked count equal to the sent count first makes getTotalMsgUnacked drop to
        // zero for messages lost with the old connection. DISCONNECTED then leads through
        // CONNECT_WAIT back to CONNECTING.
        resetTotalMsgsAcked();
        f_fsm.process(DISCONNECTED_TRANSITION);
        }

    /**
    * Place the {@link DestinationController} into a yielding state, and
    * prohibit it from sending messages while there is an event indicating
    * excessive backlog.
    */
    public void onBacklogExcessive()
        {
        // The log level 9 message records the suspension. The sender flag set next is what
        // isBacklogExcessive reads, and getYieldingTime returns 1000 ms while it is set.
        JournalTrace.log(
                "Excessive backlog to destination " + getParticipant().getName() + " detected. "
                + "Sending is suspended.", 9);

        // alert to stop sending while backlogged
        f_sender.setBacklogExcessive(true);

        // This starts the backlogged-time clock only if it is not already running, so repeated
        // excessive-backlog notifications do not restart the measurement. YIELDING is declared
        // reachable only from SENDING.
        setTransportBacklogged(true);

        // this forces a transition to the YIELDING state
        f_fsm.process(YIELDING_TRANSITION);
        }

    /**
    * Place the {@link DestinationController} out of a yielding state, and
    * alow it to send messages while there is an event indicating backlog is
    * acceptable.
    */
    public void onBacklogNormal()
        {
        // The sender flag is cleared before READY is posted, so the enterSending that READY chains
        // into does not bounce straight back to YIELDING.
        JournalTrace.log(
                "Excessive backlog to destination " + getParticipant().getName() + " has been cleared. "
                + "Sending resumed.", 9);

        // alert to allow sending when backlogged
        f_sender.setBacklogExcessive(false);

        // This stops the clock and adds the elapsed backlogged time to the cumulative total that
        // getTransportBackloggedTime reports.
        setTransportBacklogged(false);

        // READY chains immediately into SENDING, so sending resumes at once. The model allows
        // READY only from CONNECTING, IDLE, READY and YIELDING.
        f_fsm.process(READY_TRANSITION);
        }

    /**
    * Process an error from the specified participant and
    * put this controller into the ERROR state.
    */
    public void onError(String sDesc)
        {
        // The description is stored before the transition so that enterError can log it through
        // getErrorDescription. ERROR is reachable from every state.
        setErrorDescription(sDesc);
        f_fsm.process(ERROR_TRANSITION);
        }

    /**
    * Stop the DestinationController and release its resources.
    */
    public void shutdown()
        {
        // Stopping the machine does not pass through STOPPED, so enterStopped's clear and
        // disconnect are not run by this call.
        f_fsm.stop();
        }

    /**
    * Process an event indicating that more partitions have been
    * associated with this DestinationController.  If
    * this participant is idle, then initiate a replication
    * step.
    */
    public void send()
        {
        // The state is read without any lock. The FSM thread may move on before the event below is
        // processed, and the machine decides then whether SENDING is still a legal move.
        State state = f_fsm.getState();
        switch (state)
            {
            // A controller that was never started has no connection, so it begins with STARTING,
            // then CONNECTING, and reaches SENDING only after a successful connect.
            case INITIAL:
                // cause this destination to be started
                f_destination.start();
                break;
            // Any number of send() calls made before the FSM thread runs collapse into one SENDING
            // event. SENDING is declared only from IDLE, READY and SENDING; partitions added in
            // other states stay pending until a later SENDING entry takes them.
            default:
                // we place an event to process any pending partitions; these events
                // are coalesced so that only the most recent one is processed
                Event<State> event = new NonBlockingFiniteStateMachine.CoalescedEvent<State>(SENDING_TRANSITION,
                        NonBlockingFiniteStateMachine.CoalescedEvent.Process.MOST_RECENT, this);
                f_fsm.process(event);
            }
        }

    /**
    * Process an event indicating that more partitions have been
    * associated with this DestinationController.  If
    * this participant is idle, then initiate a replication
    * step.
    *
    * @param parts  A set of partitions that need to be sent to this
    *               DestinationController's {@link Participant}.
    */
    public void notifyPending(PartitionSet parts)
        {
        // The partitions are traced before they are merged, so the trace shows what this caller
        // asked for rather than the merged set.
        JournalTrace.trace(JournalTrace.Event.NOTIFY_PENDING, parts, f_destination.getName(), null);
        // Partitions are merged before send() runs so that the SENDING entry it triggers finds
        // them in the pending set.
        addPending(parts);
        send();
        }

    /**
    * Add a runnable to the queue of runnables to execute.
    *
    * @param runnable  the thing to do
    */
    public synchronized void addRunnable(Runnable runnable)
        {
        // all queued runnables are processed before further
        // replication data is sent
        Object oRunnables = m_oRunnables;

        // m_oRunnables has three shapes: null, a single Runnable, or a List once there are two or
        // more. processRunnables handles each shape.
        if (oRunnables == null)
            {
            // first runnable to process
            m_oRunnables = runnable;
            }
        else if (oRunnables instanceof Runnable)
            {
            // second runnable to process, create a list
            List<Runnable> listRunnable;
            // On the second runnable, the one already held moves into a new list ahead of the
            // newcomer, so the runnables keep their call order.
            m_oRunnables = listRunnable = new ArrayList<>();
            listRunnable.add(((Runnable) oRunnables));
            listRunnable.add(runnable);
            }
        else
            {
            // third or more runnable to process
            ((List<Runnable>) oRunnables).add(runnable);
            }

        // This is called while the monitor is still held. The resulting SENDING entry runs the
        // queued runnables through processRunnables before any replication data is sent.
        send();
        }

    /**
    * Remove a partition from the pending partition set.
    * <p>
    * The usual use case for calling this method is when a resync
    * request has returned successfully, and the pending list needs
    * to be removed of a specific partition.
    *
    * @param nPid   The partition id to remove.
    */
    public void removePending(int nPid)
        {
        // Returns early when nothing is pending, so no copy is made. This check is made once,
        // outside the retry loop.
        if (f_atomicPartsPending.get() == null || f_atomicPartsPending.get().isEmpty())
            {
            return;
            }

        PartitionSet partsCurrent;
        PartitionSet partsNew;

        // Copy-on-write retry loop: a published PartitionSet is never changed in place. Each
        // attempt copies the current set, edits the copy and publishes it only if no other thread
        // swapped the reference in between.
        do
            {
            partsCurrent = f_atomicPartsPending.get();
            partsNew = new PartitionSet(partsCurrent);

            // Removing a partition that is not pending still publishes an equal copy in place of
            // the current set.
            partsNew.remove(nPid);
            }
        while (!f_atomicPartsPending.compareAndSet(partsCurrent, partsNew));

        // The trace is written after the swap succeeds, so it is recorded once per call even if
        // the loop retried.
        JournalTrace.trace(JournalTrace.Event.REMOVE_PENDING, nPid, getParticipant().getName(), null);
        }

    /**
    * Add one set of partitions to the pending partition list for
    * the {@link Participant}.
    *
    * @param parts   The set of partitions to add.
    */
    public void addPending(PartitionSet parts)
        {
        PartitionSet partsCurrent;
        PartitionSet partsNew;
        do
            {
            // This reads the current set afresh on each retry, so a lost race rebuilds the merge
            // from the newer set.
            partsCurrent = f_atomicPartsPending.get();
            if (partsCurrent == null)
                {
                // With no set present, the published set is a copy of parts rather than parts
                // itself, so the caller keeps ownership of its own object.
                partsNew = new PartitionSet(parts);
                }
            else if (partsCurrent.contains(parts))
                {
                // entire parts is already contained in the list of pending partitions
                return;
                }
            else
                {
                // The current set is copied and merged, never edited in place. For example,
                // pending {1,2} plus parts {2,5} publishes {1,2,5}. If parts is already fully
                // contained, the method returns without publishing or tracing.
                partsNew = new PartitionSet(partsCurrent);

                partsNew.add(parts);
                }
            }
        while (!f_atomicPartsPending.compareAndSet(partsCurrent, partsNew));

        // The trace shows the merged set that was published, not only the partitions passed in.
        JournalTrace.trace(JournalTrace.Event.PENDING_PARTITIONS, partsNew, getParticipant().getName(), null);
        }

    /**
    * Reset the replication status to the last committed point and
    * clear the pending partitions.
    */
    public void clear()
        {
        // reset the replication status journals to the "last committed" point...
        resetToLastIssued();

        // A non-empty set is only logged here. The swap below reads the reference again, so
        // partitions added after this read are also discarded.
        PartitionSet partsExisting = f_atomicPartsPending.get();
        if (partsExisting != null)
            {
            if (!partsExisting.isEmpty())
                {
                // Partition sets that were dropped without being sent appear in the log at level
                // 9.
                JournalTrace.log("Clearing pending partition set: " + partsExisting
                                 + " for destination " + getParticipant().getName(), 9);
                }

            // create an empty set
            PartitionSet partsCleared = f_control.instantiatePartitionSet();

            // swap it with whatever exists
            while(true)
                {
                // as long as there is some value for pending set, clear it
                partsExisting = f_atomicPartsPending.get();

                // The loop relies on the reference never being null after construction. Whatever
                // set is current when the swap succeeds is replaced by the one empty set made
                // above.
                assert partsExisting != null;

                // put cleared set in place of pending
                if (f_atomicPartsPending.compareAndSet(partsExisting, partsCleared))
                    {
                    // The loop exits only after a successful swap. A concurrent addPending makes
                    // the swap fail and retry against the newer set, which is then discarded too.
                    break;
                    }
                }
            }
        }

    /**
    * Return true if this controller is in a state were some manual intervention is needed on the
    * destination, for example if it is paused or stopped.
    *
    * @return true if manual intervention is needed
    */
    public boolean requiresManualIntervention()
        {
        // The machine is read once, so the three comparisons below all test one state.
        State state = f_fsm.getState();

        // None of these three states leaves on its own. Each waits for start(), which is declared
        // from ERROR, INITIAL, PAUSED and STOPPED, or for another manual command.
        return state == State.PAUSED ||
               state == State.STOPPED ||
               state == State.ERROR;
        }

    /**
    * Emit an error state notification.
    */
    protected void emitErrorStateNotification()
        {
        // This returns without emitting anything when the cluster has no management registry.
        Registry registry = getFederatedCacheControl().getCacheService().getCluster().getManagement();

        if (registry != null)
            {
            // For service S and participant P the local name is
            // "type=Federation,service=S,subType=Destination,name=P", which the registry expands
            // into its global form.
            String sName = registry.ensureGlobalName(String.format(
                    "type=Federation,service=%s,subType=Destination,name=%s",
                    getFederatedCacheControl().getCacheServiceName(), getParticipant().getName()));

            // The notification type is NOTIFY_ERROR_STATE ("state.error"), the source is the
            // participant name, and the sequence number is always 0.
            Notification note = new Notification(NOTIFY_ERROR_STATE, getParticipant().getName(), 0,
                                                 "This DestinationController has entered the Error state.");
            registry.getNotificationManager().trigger(sName, note);
            }
        }

    /**
    * Change the state of the FSM controller.
    *
    * @param cmd  the state change command to execute
    */
    public void changeState(StateChangeCommand cmd)
        {
        // Every action is logged at debug level before it runs, including the ones that reach the
        // warning branch below.
        StateChangeCommand.Action action = cmd.getAction();

        CacheFactory.log("Execute action '" + action.name() + "' on participant " + f_participant.getName(),
                         CacheFactory.LOG_DEBUG);

        switch (action)
            {
            case START :
                {
                // The state is read as its name through the MBean view and compared with enum
                // names, so INITIAL stands in for a null FSM state here as well.
                Destination dc = getDestination();
                String      sState = dc.getState();
                // A START from STOPPED or ERROR first clears all replicate-all tracking, so its
                // progress, timing and error figures start again from zero. A START from PAUSED or
                // INITIAL keeps them.
                if (sState.equals(State.STOPPED.name()) ||
                    sState.equals(State.ERROR.name()))
                    {
                    // issuing a start on a stopped or errored participant means replicate all
                    resetReplicateAll();
                    }
                // This posts STARTING, which is declared only from ERROR, INITIAL, PAUSED and
                // STOPPED, so a START on a running destination does not reconnect.
                dc.start();
                break;
                }
            case STOP  :
                // STOPPED is reachable from every state. Its entry clears the pending set, rewinds
                // to the last committed point and disconnects.
                getDestination().stop();
                break;
            case PAUSE :
                // PAUSED is reachable from every state. Its entry does nothing, so the connection
                // and the pending partitions are left as they are.
                getDestination().pause();
                break;
            // FAIL goes through onError, so the command's reason becomes the error description
            // that enterError logs.
            case FAIL  :
                // need to fail the FSM with the reason given
                onError(cmd.getReason());
                break;
            // Any other action is logged as a warning and leaves the state unchanged.
            default    :
                CacheFactory.log(String.format("Cannot execute action '%s' on participant %s",
                                               action.name(), f_participant.getName()),
                                 CacheFactory.LOG_WARN);
                break;
            }
        }

    /**
    * Send the pending partitions, re-adding any that remain pending.
    *
    * @return the result of the send
    */
    protected DestinationSender.Result sendPendingPartitions()
        {
        // The pending reference is shared with addPending, removePending and clear on other
        // threads. This method is called from enterSending.
        AtomicReference<PartitionSet> atomicSetPending = f_atomicPartsPending;
        // A new empty set is built on every call, so the set published by the swap is never shared
        // with any earlier call.
        PartitionSet                  emptySet         = f_control.instantiatePartitionSet();
        PartitionSet                  partsPending;

        // atomic, lock-free swap of pending partition set
        while (true)
            {
            // After the swap succeeds, partsPending belongs to this call alone. Concurrent
            // addPending calls build on the empty set instead.
            partsPending = atomicSetPending.get();

            assert partsPending != null;

            // move the pending sync partitions into a local set for processing
            // and replace it with an empty set
            if (atomicSetPending.compareAndSet(partsPending, emptySet))
                {
                // The loop retries only if another thread published a set between the read and the
                // swap.
                break;
                }
            }

        try
            {
            // The sender may return without sending every partition. The result's pending set
            // holds those that remain.
            DestinationSender.Result result = f_sender.send(partsPending);
            // partsPending is reassigned only when send returns normally. If send throws, the
            // finally block re-adds the whole set that was taken, so no partition is lost.
            partsPending = result.getPendingSet();
            return result;
            }
        finally
            {
            // Unsent partitions are merged with anything added during the send. For example, if
            // {1,2,3} was taken, {3} came back unsent and {7} was added meanwhile, the published
            // set becomes {3,7}.
            if (!partsPending.isEmpty())
                {
                // re-add the sync partitions
                PartitionSet partsCurrent;
                PartitionSet partsResend;

                do
                    {
                    partsCurrent = atomicSetPending.get();

                    // This copies and merges again instead of editing the published set, matching
                    // the copy-on-write rule used by addPending and removePending.
                    partsResend = new PartitionSet(partsCurrent);

                    partsResend.add(partsPending);
                    }
                while (!atomicSetPending.compareAndSet(partsCurrent, partsResend));
                }
            }
        }

    /**
    * Process any pending runnables.
    */
    protected void processRunnables()
        {
        Object oRunnables;
        // This swap uses the same monitor as addRunnable, so a concurrently added runnable lands
        // either in this batch or in a fresh slot for the next SENDING entry.
        synchronized (this)
            {
            // we need to peek at what runnables (if any) have been set
            // and reset the queue to null
            oRunnables = m_oRunnables;
            // The slot is emptied before any runnable runs, so a runnable that calls addRunnable
            // queues work for a later pass, not for this loop.
            m_oRunnables = null;
            }

        // enterSending calls this only after seeing the slot non-null, but another call may
        // already have taken the batch, so null is handled here.
        if (oRunnables == null)
            {
            return;
            }

        // A single runnable is run directly without a list. Any Throwable it throws, including an
        // Error, is caught and discarded, so the FSM thread goes on to send data.
        if (oRunnables instanceof Runnable)
            {
            // only a single runnable
            try
                {
                ((Runnable) oRunnables).run();
                }
            catch (Throwable e)
                {
                // ignore
                }
            }
        else
            {
            // The runnables run in the order they were added. A Throwable from one is caught and
            // discarded, so the rest still run.
            for (Runnable runnable : (List<Runnable>) oRunnables)
                {
                try
                    {
                    runnable.run();
                    }
                catch (Throwable e)
                    {
                    // ignore
                    }
                }
            }
        }

    /**
    * Reset the replication status of the participant associated with
    * this DestinationController to the last acknowledged point and add
    * the resulting partitions to the pending partitions.
    *
    * @return true if any partitions were added to the pending partitions
    */
    protected boolean resetPending()
        {
        // The tracker rewinds this participant to its last acknowledged position and returns the
        // partitions that now have data to send again.
        PartitionSet setPending = f_repStatus.resetParticipantToLastAck(getParticipant().getName());

        // An empty result adds nothing and returns false. This runs after each successful connect,
        // so data sent but not acknowledged over the old connection is sent again.
        if (!setPending.isEmpty())
            {
            addPending(setPending);

            return true;
            }

        return false;
        }

    /**
    * Restore this controller to last committed position.
    */
    protected void resetToLastIssued()
        {
        // reset the participant's replication status to the last committed point
        f_repStatus.resetParticipantToLastCommitted(getParticipant().getName());
        }

    /**
    * Calculate an amount of time to yield, based on
    * the bandwidth control.  If the bandwidth limit has
    * been reached for a time slice, then yield for the
    * rest of the time slice.  Otherwise, yield based on
    * the amount of time since the previous send.
    */
    protected long getYieldingTime()
        {
        // The first matching case wins: excessive backlog gives 1000 ms, a pending delaySending
        // request gives 2000 ms and is consumed, and active bandwidth yielding gives the rest of
        // its window. Otherwise the result grows with the time since the last send: 5 s ago gives
        // 10 ms, 30 s ago gives 100 ms, and 2 min ago or no send yet gives 1000 ms.
        if (isBacklogExcessive())
            {
            // one second
            return 1000;
            }

        // check to see if a delay of sending was requested
        if (f_delaySend.compareAndSet(true, false))
            {
            // delay 2 seconds
            return 2000;
            }

        // check for the bandwidth control being applied
        if (f_bandwidthControl.isYielding())
            {
            // This is the rest of the one-second bandwidth window. If the window opened 300 ms ago
            // the result is 700 ms; once more than 1000 ms has passed it is 0.
            return Math.max(0L, 1000 - (Base.getSafeTimeMillis() -
                            f_bandwidthControl.getCurrentStartTime()));
            }

        // check next based on the last send, decide a potential wait based on ranges of
        // time between the last send and now
        long cInterval = Base.getSafeTimeMillis() - m_ldtLastSend;

        // the longer it has been since the last send, the longer the yield
        return cInterval < 1000  ?          2  :   // ...less than 1 second
               cInterval < 10000 ?         10  :   // ...more than 1 second but no more than 10 seconds
               cInterval < 60000 ?        100  :   // ...more than 10 seconds but no more than 1 minute
               1000;
        }

    /**
    * Return this controller's {@link Destination}, which is
    * an implementation of the {@link DestinationMBean} interface.
    *
    * @return this controller's {@link Destination}.
    */
    public Destination getDestination()
        {
        // The same Destination instance exists for the controller's whole lifetime, so management
        // callers and state handlers share one view.
        return f_destination;
        }

    /**
    * Return this controller's {@link Participant}.
    *
    * @return this controller's {@link Participant}.
    */
    public Participant getParticipant()
        {
        return f_participant;
        }

    /**
    * Return the {@link FederatedCacheControl} associated with this
    * participant.
    *
    * @return the parent {@link FederatedCacheControl}.
    */
    public FederatedCacheControl getFederatedCacheControl()
        {
        return f_control;
        }

    /**
    * Return the interval between sending replication data batches,
    * as configured for the participant.
    *
    * @return the delay before sending replication data
    */
    public long getSendIntervalMillis()
        {
        return f_participant.getSendIntervalMillis();
        }

    /**
    * Return the current state.
    *
    * @return  the current state
    */
    public State getState()
        {
        // The machine state is mapped from null to INITIAL, so MBean getters such as getState and
        // getStateCode never see null.
        State state = f_fsm.getState();

        return state == null ? State.INITIAL : state;
        }

    /**
    * Set the description for a current error.
    *
    * @param sDesc  the error description
    */
    protected void setErrorDescription(String sDesc)
        {
        // This is read by enterError's log call and by the MBean getErrorDescription.
        // clearErrorDescription resets it after each successful connect.
        m_sErrorDesc = sDesc;
        }

    /**
    * Set the description for a current error.
    *
    * @param e  set the current error
    */
    protected void setErrorDescription(Throwable e)
        {
        // toString gives the exception class name followed by its message, if there is one.
        m_sErrorDesc = e.toString();
        }

    /**
    * Set the description for a current error.
    *
    * @param sDesc  a description prefix
    * @param e      the current error
    */
    protected void setErrorDescription(String sDesc, Throwable e)
        {
        // A prefix of "connect failed" and an IOException with message "refused" give "connect
        // failed: java.io.IOException: refused".
        m_sErrorDesc = sDesc + ": " + e.toString();
        }

    /**
    * Sets the timestamp of the last AckResponse received
    *
    * @param ldtTimestamp the timestamp
    */
    public void setLastAckTimestamp(long ldtTimestamp)
        {
        // enterSending reads this value. An ack received within the send timeout skips the
        // per-partition timeout scan altogether.
        m_ldtLastAckReceived = ldtTimestamp;
        }

    /**
    * Sets the total messages acked equal to the total messages sent.
    */
    public void resetTotalMsgsAcked()
        {
        // update this so that msg sent always equals msg acked
        // since we restarted the stream
        m_cTotalMsgsAcked.set(m_cTotalMsgsSent.get());
        }

    /**
     * Set whether or not our transport is backlogged.
     * @param fBacklogged  new waiting for response state
     */
    protected void setTransportBacklogged(boolean fBacklogged)
        {
        // A start time of 0 means no backlogged period is open. The first true records the start,
        // and later trues leave it unchanged.
        if (fBacklogged)
            {
            if (m_ldtTransportBacklogged == 0L)
                {
                m_ldtTransportBacklogged = Base.getSafeTimeMillis();
                }
            }
        else
            {
            // stopped waiting; update wait time stat
            if (m_ldtTransportBacklogged > 0L)
                {
                // The elapsed time is added to the cumulative total. For example, backlogged at
                // 10000 and cleared at 12500 adds 2500 ms.
                m_cTransportBackloggedMillis.getAndAdd(Base.getSafeTimeMillis() - m_ldtTransportBacklogged);
                // Resetting the start to 0 closes the period, so a repeated false adds nothing.
                m_ldtTransportBacklogged = 0L;
                }
            }
        }

    /**
    * Clear any prior error.
    */
    protected void clearErrorDescription()
        {
        // enterConnecting calls this after a successful connect, so getErrorDescription shows null
        // while the connection is up.
        m_sErrorDesc = null;
        }

    /**
    * Return the bandwidth control associated with this
    * DestinationController.
    *
    * @return this DestinationController's BandwidthControl.
    */
    public BandwidthControl getBandwidthControl()
        {
        return f_bandwidthControl;
        }

    /**
     * The getter and setter below read and write a static field, so this timestamp is shared by
     * every DestinationController in the JVM, not kept per destination.
     */
    public long getLastReplicateStackTraceLogged()
        {
        return s_ldtLastReplicateStackTraceLogged;
        }

    /**
     * A new value written here is seen by every controller, because the field is static.
     */
    public void setLastReplicateStackTraceLogged(long ldtLogTime)
        {
        s_ldtLastReplicateStackTraceLogged = ldtLogTime;
        }

    /**
    * Return a string representation of this DestinationController.
    *
    * @return a string representation of this DestinationController.
    */
    public String toString()
        {
        StringBuilder builder = new StringBuilder();
        builder.append("DestinationController{participant=");
        builder.append(f_participant);
        builder.append(", FSM=");
        builder.append(f_fsm);
        builder.append('}');
        return builder.toString();
        }

    /**
     * The flag lives in the sender. onBacklogExcessive and onBacklogNormal set it, and
     * enterConnecting clears it before each connect attempt.
     */
    public boolean isBacklogExcessive()
        {
        return f_sender.isBacklogExcessive();
        }

    /**
     * This is true for every state other than STOPPED, ERROR and PAUSED, including INITIAL and the
     * connecting and disconnected states.
     */
    public boolean isStarted()
        {
        State state = f_fsm.getState();

        return state != State.STOPPED &&
               state != State.ERROR &&
               state != State.PAUSED;
        }

    public boolean isStopped()
        {
        return f_fsm.getState() == State.STOPPED;
        }

    public boolean isFailed()
        {
        return f_fsm.getState() == State.ERROR;
        }

    /**
     * Together with the acked counter, this feeds getTotalMsgUnacked. resetTotalMsgsAcked
     * equalizes the two after a disconnect.
     */
    public void incrementMsgsSentCount()
        {
        m_cTotalMsgsSent.incrementAndGet();
        }

    /**
     * If acks exceed sends, for example after resetStatistics replaces both counters,
     * getTotalMsgUnacked floors the difference at zero.
     */
    public void incrementMsgsAckedCount()
        {
        m_cTotalMsgsAcked.incrementAndGet();
        }

    /**
     * This total is reported as getTotalEntriesSent and is zeroed by resetStatistics.
     */
    public void incrementEntriesSentCount(long cEntries)
        {
        m_cTotalEntriesSent += cEntries;
        }

    public void incrementErrorResponses()
        {
        m_cTotalErrorResponses++;
        }

    public void incrementRetryResponses()
        {
        m_cTotalRetryResponses++;
        }

    /**
     * Journal records are counted apart from entries, and this total is reported as
     * getTotalRecordsSent.
     */
    public void incrementJRecordsSentCount(long cJRecords)
        {
        m_cTotalJRecordsSent += cJRecords;
        }

    public void incrementBytesSentCount(long cBytes)
        {
        m_cTotalBytesSent += cBytes;
        }

    /**
     * The three totals are separate atomics that are updated one after another, and each is
     * reported by its own Destination getter.
     */
    public void incrementRecordsInsertedStats(long cRecords, long cEntries, long cBytes)
        {
        m_cTotalRecordsInserted.addAndGet(cRecords);
        m_cTotalEntriesInserted.addAndGet(cEntries);
        m_cTotalRecordsInsertedBytes.addAndGet(cBytes);
        }

    /**
     * This is called on a START from STOPPED or ERROR, from resetStatistics, and before a
     * replicate-all once the last one has finished.
     */
    public void resetReplicateAll()
        {
        // clear all the replicateAll structures and times associated with it
        m_mapReplicateAll                = new ConcurrentHashMap<>();
        // Both maps are replaced with new instances rather than cleared, so the counts from the
        // previous run no longer appear in any sum.
        m_mapReplicateAllProcessed       = new ConcurrentHashMap<>();
        m_cReplicateAllMillis.set(0);
        m_ldtReplicateAllStart           = 0L;
        // The scanned count is zeroed too, so getReplicateAllPercentComplete reports 0 again until
        // a partition is scanned.
        f_cReplicateAllPartitionsScanned.set(0);
        m_cReplicateAllPartitionErrors   = 0L;
        }

    public void resetReplicateAll(int nPid)
        {
        // This drops one partition from both the total and the processed sums, so progress is then
        // measured only over the remaining partitions.
        m_mapReplicateAll.remove(nPid);
        m_mapReplicateAllProcessed.remove(nPid);
        }

    public long getReplicateAllCount()
        {
        // This sums the per-partition counters. If partition 3 holds 4 and partition 9 holds 2,
        // the result is 6.
        return m_mapReplicateAll.values().stream().mapToLong(p -> p.get()).sum();
        }

    public boolean isReplicateAll(Integer nPid)
        {
        // This is true once incrementReplicateAll has been called for the partition, and stays
        // true until either reset removes it.
        return m_mapReplicateAll.containsKey(nPid);
        }

    public void incrementReplicateAll(int nPid)
        {
        // ConcurrentHashMap.compute runs atomically for each key. The first call creates a counter
        // of 1, and later calls increment that same AtomicLong in place.
        m_mapReplicateAll.compute(nPid, (k, v) ->
            {
            if (v == null) { v = new AtomicLong(1); }
            else { v.incrementAndGet(); }
            return v;
            });
        }

    public long getReplicateAllProcessedCount()
        {
        // The processed sum is compared with getReplicateAllCount to derive percent complete,
        // remaining time and whether the run has finished.
        return m_mapReplicateAllProcessed.values().stream().mapToLong(p -> p.get()).sum();
        }

    public void incrementReplicateAllProcessed(int nPid)
        {
        // This uses the same atomic per-key compute as incrementReplicateAll, but on the processed
        // map.
        m_mapReplicateAllProcessed.compute(nPid, (k, v) ->
            {
            if (v == null) { v = new AtomicLong(1); }
            else { v.incrementAndGet(); }
            return v;
            });
        }

    /**
     * Count each sync request among a partition's envelopes from nFirst to nLast as processed.
     */
    public void incrementReplicateAllProcessed(NamedCache cacheEnv, int nPid, long nFirst, long nLast)
        {
        for (long i = nFirst; i <= nLast; i++)
            {
            if (SyncRequest.isSyncRequest(cacheEnv.get(new PartitionAwareLong(nPid, i))))
                {
                incrementReplicateAllProcessed(nPid);
                }
            }
        }

    public void incrementReplicateAllPartitionErrors()
        {
        // Partition errors count toward completion in getReplicateAllPercentComplete, but not in
        // the remaining-time estimate or isResetReplicateAll.
        m_cReplicateAllPartitionErrors++;
        }

    public void setReplicateAllLastException(String sException)
        {
        m_sReplicateAllException = sException;
        }

    /**
    * Update the replication time during a replication-all operation
    */
    public void updateReplicateAllTime()
        {
        // Both sums are recomputed across their maps on every call.
        long cReplicateAllProcessed = getReplicateAllProcessedCount();
        long cReplicateAll          = getReplicateAllCount();

        // Time is updated only while work remains. Once processed catches up with the total, the
        // last elapsed value stays as the total time.
        if (cReplicateAllProcessed < cReplicateAll)
            {
            if (m_ldtReplicateAllStart == 0L)
                {
                // The first call of a run records the start and reports 0 elapsed.
                m_ldtReplicateAllStart = Base.getSafeTimeMillis();
                m_cReplicateAllMillis.set(0);
                }
            else
                {
                // Later calls store the time since the start. For example, a start at 1000 and a
                // call at 6000 store 5000 ms.
                m_cReplicateAllMillis.set(Base.getSafeTimeMillis() - m_ldtReplicateAllStart);
                }
            }
        }

    /**
    * Account for the round-trip time for a replication (journal) message
    *
    * @param cMillis  the number of millis
    */
    public void incrementRoundTripMillisCount(long cMillis)
        {
        f_percentNetworkRoundTripTime.incrementCount(cMillis);
        }

    /**
    * Account for the pending time for a replication (journal) message
    *
    * @param cMillis  the number of millis
    */
    public void incrementPendingMillisCount(long cMillis)
        {
        f_percentBacklogDelayTime.incrementCount(cMillis);
        }

    /**
    * Account for the journal record apply time
    *
    * @param cMillis  the number of millis
    */
    public void incrementJRecordsApplyMillisCount(long cMillis)
        {
        f_percentApplyTime.incrementCount(cMillis);
        }

    /**
    * Set the current destination bandwidth
    */
    public void setCurrentBandwidth(long cBytesPerSecs)
        {
        m_cCurrentBandwidth = cBytesPerSecs;
        }

    /**
    * Count of messages sent since the beginning of this sampling period.
    */
    public void incrementMsgsSentSecs()
        {
        m_cMsgsSentSecs++;
        }


    /**
    * Count of bytes sent since the beginning of this sampling period.
    */
    public void incrementBytesSentSecs(long cBytes)
        {
        m_cBytesSentSecs += cBytes;
        }

    /**
    * Reset the sent per second statistics.
    */
    public void resetPerSecondCount()
        {
        m_cMsgsSentSecs  = 0L;
        m_cBytesSentSecs = 0L;
        }

    /**
    * Set the time at which this destination controller started a replicate-all operation.
    * This is used to calculate the closeness to completion.
    *
    * @param startMillis   start millis in epoch
    */
    public void setReplicateAllStartMillis(long startMillis)
        {
        // A non-zero start set here makes the next updateReplicateAllTime compute elapsed time
        // from it instead of recording its own start.
        m_ldtReplicateAllStart = startMillis;
        }

    /**
    * Count of replicate-all partitions scanned.
    */
    public void incrementReplicateAllPartitionsScanned()
        {
        // A scan with no counted work still reports 100 percent complete once this counter is
        // non-zero.
        f_cReplicateAllPartitionsScanned.incrementAndGet();
        }

    /**
    * Ensure that the DestinationController delays sending
    * at least one send interval.
    */
    public void delaySending()
        {
        // The compare-and-set means repeated calls made before the flag is consumed still give a
        // single 2000 ms yield. getYieldingTime consumes the flag, and enterSending yields while
        // it is set.
        f_delaySend.compareAndSet(false, true);
        }

    /**
    * Set the last replicate message exception.
    */
    public void setReplicateMessageLastException(String sException)
        {
        // The MBean getReplicateMessageLastException reports this value, and resetStatistics
        // clears it.
        m_sReplicateMessageLastException = sException;
        }
    /**
    * return the verbose state of this controller.
    *
    * @return a string representing this controller
    */
    public String getVerboseState()
        {
        // The report uses the platform line separator and prints the last send as raw
        // milliseconds, where 0 means nothing has been sent yet.
        String       sLine   = System.getProperty("line.separator");
        StringBuilder builder = new StringBuilder();

        builder.append("Destination Controller").append(sLine)
               .append("----------------------").append(sLine);

        builder.append("Participant: ").append(f_participant.getName()).append(sLine);
        builder.append("Pending partition set: ").append(f_atomicPartsPending.get()).append(sLine);
        builder.append("FSM state: ").append(f_fsm.getState()).append(sLine);
        builder.append("Error description: ").append(m_sErrorDesc).append(sLine);
        builder.append("Last sent: ").append(m_ldtLastSend).append(sLine);

        return builder.toString();
        }

    // ----- inner class: Destination ---------------------------------------

    /**
    * An MBean associated with this destination controller.
    */
    public class Destination
            implements DestinationMBean
        {
        public void start()
            {
            // This posts STARTING, which the model allows only from ERROR, INITIAL, PAUSED and
            // STOPPED.
            f_fsm.process(STARTING_TRANSITION);
            }

        public void pause()
            {
            // PAUSED is allowed from every state and its entry does nothing, so the connection and
            // pending partitions remain.
            f_fsm.process(PAUSED_TRANSITION);
            }

        public void stop()
            {
            // STOPPED is allowed from every state. Its entry rewinds to the last committed point,
            // clears the pending set and disconnects.
            f_fsm.process(STOPPED_TRANSITION);
            }

        @Override
        public void disconnect()
            {
            // From DISCONNECTING, a registered endpoint is disconnected. Otherwise the machine
            // goes through DISCONNECTED and CONNECT_WAIT and reconnects.
            f_fsm.process(DISCONNECTING_TRANSITION);
            }

        @Override
        public String reportPerPartitionBacklog()
            {
            FederatedCacheControl             control          = getFederatedCacheControl();
            JournalReplicationStatus          status           = control.getReplicationStatus();
            Map<Integer, JournalReplicationStatus.ParticipantTracker[]> mapPartitionTracker = status.getParticipantTrackerMap();
            EnvelopeSequence                  sequence         = control.getEnvelopeSequence();
            StringBuilder                     sb               = new StringBuilder();

            // The result is CSV text: this header, then one row for each locally owned partition
            // in the tracker map.
            sb.append("Partition,RecordsBacklogged,RecordsUnacked,RecordsPendingGC,LatestRecordID");

            // When the destination is stopped or failed, the three counts are reported as 0 and
            // only the latest committed record ID is real.
            if (isStopped() || isFailed())
                {
                for (int nPid : mapPartitionTracker.keySet())
                    {
                    // Partitions this member does not own are left out of the report.
                    if (control.isPartitionOwned(nPid))
                        {
                        sb.append('\n').append(nPid)
                          .append(',').append(0 /* cBacklog */)
                          .append(',').append(0 /* cUnacked */)
                          .append(',').append(0 /* cPendingGC */)
                          .append(',').append(sequence.getLatestCommitted(nPid));
                        }
                    }
                }
            else
                {
                Participant participant = getParticipant();
                for (int nPid : mapPartitionTracker.keySet())
                    {
                    // Only owned partitions get a row. getCurrentRecordsBacklogged and the other
                    // totals below do not filter on ownership.
                    if (control.isPartitionOwned(nPid))
                        {
                        JournalReplicationStatus.ParticipantTracker tracker     = status.getParticipantTracker(participant, nPid);
                        long               nLatest     = sequence.getLatestCommitted(nPid);
                        long               nLastSent   = tracker.getLastSent();
                        long               nLastAck    = tracker.getAck();
                        // Each figure is floored at zero: backlog is latest minus last sent,
                        // unacked is last sent minus ack, and pending GC is ack minus last GC.
                        // Latest 120, sent 100, ack 90 and GC 70 give 20, 10 and 20.
                        long               cBacklog    = Math.max(0L, nLatest - nLastSent);
                        long               cUnacked    = Math.max(0L, nLastSent - nLastAck);
                        // The last GC value is clamped to zero first, so a negative value cannot
                        // make pending GC larger than the ack.
                        long               nLastGC     = Math.max(0L, control.getLastGC(nPid));
                        long               cPendingGC  = Math.max(0L, nLastAck - nLastGC);

                        sb.append('\n').append(nPid)
                                       .append(',').append(cBacklog)
                                       .append(',').append(cUnacked)
                                       .append(',').append(cPendingGC)
                                       .append(',').append(nLatest);
                        }
                    }
                }
            return sb.toString();
            }

        @Override
        public void resetStatistics()
            {
            // Plain counters are zeroed, while atomic counters are replaced with new instances
            // instead of being set to zero.
            m_cBytesSentSecs                 = 0L;
            m_cCurrentBandwidth              = 0L;
            m_cMsgsSentSecs                  = 0L;
            m_cTotalBytesSent                = 0L;
            m_cTotalEntriesSent              = 0L;
            m_cTotalErrorResponses           = 0L;
            m_cTotalJRecordsSent             = 0L;
            m_cTotalRecordsInserted          = new AtomicLong();
            m_cTotalEntriesInserted          = new AtomicLong();
            m_cTotalRecordsInsertedBytes     = new AtomicLong();
            m_cTotalMsgsAcked                = new AtomicLong();
            m_cTotalMsgsSent                 = new AtomicLong();
            m_cTotalRetryResponses           = 0L;
            // Clearing the backlogged start ends any open backlogged period without adding its
            // time to the total.
            m_ldtTransportBacklogged         = 0L;
            m_sReplicateAllException         = null;
            m_sReplicateMessageLastException = null;

            m_cTransportBackloggedMillis           = new AtomicLong();
            m_cTotalCommittingLocalEvents          = new AtomicLong();
            m_cTotalCommittingLocalUnmodified      = new AtomicLong();
            m_cTotalCommittingLocalModified        = new AtomicLong();
            m_cTotalCommittingLocalRejected        = new AtomicLong();
            m_cTotalCommittingLocalLocalOnly       = new AtomicLong();
            m_cTotalReplicatingEvents              = new AtomicLong();
            m_cTotalReplicatingUnmodified          = new AtomicLong();
            m_cTotalReplicatingModified            = new AtomicLong();
            m_cTotalReplicatingRejected            = new AtomicLong();

            // This also wipes replicate-all tracking, per-second counts and percentiles, so a
            // replicate-all in progress loses its progress figures.
            resetReplicateAll();
            resetPerSecondCount();
            resetPercentiles();
            }

        public void resetPercentiles()
            {
            // All three percentile trackers are cleared together. They are the apply-time,
            // backlog-delay and network round-trip trackers.
            f_percentApplyTime.reset();
            f_percentBacklogDelayTime.reset();
            f_percentNetworkRoundTripTime.reset();
            }

        @Override
        public String getName()
            {
            // For service S and participant P this returns "Destination for S, P".
            return "Destination for " + f_control.getCacheServiceName() + ", " + f_participant.getName();
            }

        @Override
        public long getConnectRetryTimeoutMillis()
            {
            return f_participant.getConnectRetryTimeoutMillis();
            }

        @Override
        public void setConnectRetryTimeoutMillis(long cTimeoutMillis)
            {
            // The value is written to the participant. enterConnecting reads the retry timeout
            // again on each failed attempt through the federation's participant lookup.
            f_participant.setConnectRetryTimeoutMillis(cTimeoutMillis);
            }

        @Override
        public long getSendTimeoutMillis()
            {
            return f_participant.getSendTimeoutMillis();
            }

        @Override
        public String getGeoIp()
            {
            return f_participant.getGeoIp();
            }

        @Override
        public String getState()
            {
            // This goes through the outer getState, so a null FSM state is reported as "INITIAL".
            return DestinationController.this.getState().name();
            }

        @Override
        public int getStateCode()
            {
            // The code is the ordinal in the State declaration order, for example INITIAL 0,
            // SENDING 6, ERROR 9 and DISCONNECTING 12. Reordering the enum changes the codes that
            // are reported.
            return DestinationController.this.getState().ordinal();
            }

        @Override
        public int getStatus()
            {
            // Only ERROR maps to STATUS_ERROR (2). Every other state, including STOPPED and
            // PAUSED, reports STATUS_OK (0).
            return DestinationController.this.getState() == State.ERROR ?
                   STATUS_ERROR : STATUS_OK;
            }

        @Override
        public String getErrorDescription()
            {
            return m_sErrorDesc;
            }

        @Override
        public long getMsgApplyTimePercentileMillis()
            {
            // This reports the upper bound of the 90th percentile of apply time.
            return f_percentApplyTime.getPercentileUpperbound(90);
            }

        @Override
        public long getRecordBacklogDelayTimePercentileMillis()
            {
            return f_percentBacklogDelayTime.getPercentileUpperbound(90);
            }

        @Override
        public long getMsgNetworkRoundTripTimePercentileMillis()
            {
            return f_percentNetworkRoundTripTime.getPercentileUpperbound(90);
            }

        @Override
        public long getBytesSentSecs()
            {
            return m_cBytesSentSecs;
            }

        @Override
        public long getTotalRetryResponses()
            {
            return m_cTotalRetryResponses;
            }

        @Override
        public long getMsgsSentSecs()
            {
            return m_cMsgsSentSecs;
            }

        @Override
        public double getCurrentBandwidth()
            {
            // Bytes per second become megabits per second with 2^20 as the divisor. For example,
            // 131072 B/s times 8 over 1048576 gives 1.0.
            return ( ( ((double)m_cCurrentBandwidth) * 8.0 )/ (1024.0 * 1024.0 ) );
            }

        @Override
        public double getMaxBandwidth()
            {
            // A cap of zero or below reports -1.0. A positive cap is converted in the same way as
            // getCurrentBandwidth.
            return f_nMaxBandwidth > 0
                   ? ( (((double)f_nMaxBandwidth) * 8.0 )/ (1024.0 * 1024.0) )
                   : -1.0;
            }

        @Override
        public long getCurrentRecordsBacklogged()
            {
            // A stopped or failed destination reports zero, whatever the trackers still hold.
            if (isStopped() || isFailed())
                {
                return 0L;
                }
            FederatedCacheControl             control    = getFederatedCacheControl();
            JournalReplicationStatus          status     = control.getReplicationStatus();
            Map<Integer, JournalReplicationStatus.ParticipantTracker[]> mapPartitionTracker = status.getParticipantTrackerMap();
            EnvelopeSequence                  sequence   = control.getEnvelopeSequence();
            long                              cBacklog   = 0L;

            // This sums over every partition in the tracker map, owned or not, flooring each
            // partition's latest-minus-sent gap at zero before adding it.
            for (int nPid : mapPartitionTracker.keySet())
                {
                cBacklog += Math.max(0L, sequence.getLatestCommitted(nPid) - status.getParticipantTracker(getParticipant(), nPid).getLastSent());
                }

            return cBacklog;
            }

        @Override
        public long getCurrentRecordsUnacked()
            {
            if (isStopped() || isFailed())
                {
                return 0L;
                }
            FederatedCacheControl             control          = getFederatedCacheControl();
            JournalReplicationStatus          status           = control.getReplicationStatus();
            Map<Integer, JournalReplicationStatus.ParticipantTracker[]> mapPartitionTracker = status.getParticipantTrackerMap();
            long                              cUnacked         = 0L;

            for (int nPid : mapPartitionTracker.keySet())
                {
                JournalReplicationStatus.ParticipantTracker tracker = status.getParticipantTracker(getParticipant(), nPid);
                // Each partition adds its last sent minus its ack, floored at zero, so a tracker
                // whose ack is ahead does not reduce the total.
                cUnacked += Math.max(0L, tracker.getLastSent() - tracker.getAck());
                }

            return cUnacked;
            }

        @Override
        public long getCurrentRecordsPendingGC()
            {
            if (isStopped() || isFailed())
                {
                return 0L;
                }
            FederatedCacheControl             control          = getFederatedCacheControl();
            JournalReplicationStatus          status           = control.getReplicationStatus();
            Map<Integer, JournalReplicationStatus.ParticipantTracker[]> mapPartitionTracker = status.getParticipantTrackerMap();
            long                              cPendingGC       = 0L;

            for (int nPid : mapPartitionTracker.keySet())
                {
                // The last GC value is clamped to zero, then ack minus last GC is floored at zero
                // for each partition before summing.
                long nLastGC = Math.max(0L, control.getLastGC(nPid));
                cPendingGC += Math.max(0L, status.getParticipantTracker(getParticipant(), nPid).getAck() - nLastGC);
                }
            return cPendingGC;
            }

        @Override
        public String getMember()
            {
            // This is "N/A" until setMember is called. enterConnecting resets the member to null
            // before each attempt.
            return m_member == null ? "N/A" : m_member.toString();
            }

        public void setMember(Member member)
            {
            m_member = member;
            }

        @Override
        public long getTotalBytesSent()
            {
            return m_cTotalBytesSent;
            }

        @Override
        public long getTotalEntriesSent()
            {
            return m_cTotalEntriesSent;
            }

        @Override
        public long getTotalRecordsSent()
            {
            return m_cTotalJRecordsSent;
            }

        @Override
        public long getTotalRecordsInserted()
            {
            return m_cTotalRecordsInserted.get();
            }

        @Override
        public long getTotalEntriesInserted()
            {
            return m_cTotalEntriesInserted.get();
            }

        @Override
        public long getTotalRecordsInsertedBytes()
            {
            return m_cTotalRecordsInsertedBytes.get();
            }

        @Override
        public long getTotalMsgSent()
            {
            return m_cTotalMsgsSent.get();
            }

        @Override
        public long getTotalMsgUnacked()
            {
            // This is floored at zero. resetTotalMsgsAcked equalizes the two counters after a
            // disconnect, so messages from a dead connection are not counted as unacked.
            return Math.max(0L, m_cTotalMsgsSent.get() - m_cTotalMsgsAcked.get());
            }

        @Override
        public long getTotalErrorResponses()
            {
            return m_cTotalErrorResponses;
            }

        @Override
        public long getTotalCommittingLocalEvents()
            {
            return m_cTotalCommittingLocalEvents.get();
            }

        public void incrementTotalCommittingLocalEvents()
            {
            m_cTotalCommittingLocalEvents.incrementAndGet();
            }

        @Override
        public long getTotalCommittingLocalUnmodified()
            {
            return m_cTotalCommittingLocalUnmodified.get();
            }

        public void incrementTotalCommittingLocalUnmodified(long cIncrement)
            {
            // Unlike the other committing-local counters, this one adds a caller-supplied amount
            // rather than one.
            m_cTotalCommittingLocalUnmodified.addAndGet(cIncrement);
            }

        @Override
        public long getTotalCommittingLocalRejected()
            {
            return m_cTotalCommittingLocalRejected.get();
            }

        public void incrementTotalCommittingLocalRejected()
            {
            m_cTotalCommittingLocalRejected.incrementAndGet();
            }

        @Override
        public long getTotalCommittingLocalModified()
            {
            return m_cTotalCommittingLocalModified.get();
            }

        public void incrementTotalCommittingLocalModified()
            {
            m_cTotalCommittingLocalModified.incrementAndGet();
            }

        @Override
        public long getTotalCommittingLocalLocalOnly()
            {
            return m_cTotalCommittingLocalLocalOnly.get();
            }

        public void incrementTotalCommittingLocalLocalOnly()
            {
            m_cTotalCommittingLocalLocalOnly.incrementAndGet();
            }

        @Override
        public long getTotalReplicatingEvents()
            {
            return m_cTotalReplicatingEvents.get();
            }

        public void incrementTotalReplicatingEvents()
            {
            m_cTotalReplicatingEvents.incrementAndGet();
            }

        @Override
        public long getTotalReplicatingUnmodified()
            {
            return m_cTotalReplicatingUnmodified.get();
            }

        public void incrementTotalReplicatingUnmodified(long cIncrement)
            {
            // This adds a caller-supplied amount, like the committing-local unmodified counter.
            m_cTotalReplicatingUnmodified.addAndGet(cIncrement);
            }

        @Override
        public long getTotalReplicatingRejected()
            {
            return m_cTotalReplicatingRejected.get();
            }

        public void incrementTotalReplicatingRejected()
            {
            m_cTotalReplicatingRejected.incrementAndGet();
            }

        @Override
        public long getTotalReplicatingModified()
            {
            return m_cTotalReplicatingModified.get();
            }

        public void incrementTotalReplicatingModified()
            {
            m_cTotalReplicatingModified.incrementAndGet();
            }

        @Override
        public long getTransportBackloggedTime()
            {
            // Only closed backlogged periods are included. An excessive-backlog period that is
            // still open is added only when setTransportBacklogged(false) runs.
            return m_cTransportBackloggedMillis.get();
            }

        @Override
        public String getParticipantType()
            {
            // The type is read once in the constructor, so this reports the participant's type as
            // it was then.
            return f_participantType.toString();
            }

        @Override
        public long getReplicateAllPercentComplete()
            {
            // The total is the sum of per-partition counts from incrementReplicateAll.
            long cReplicateAll = getReplicateAllCount();
            long cPercentComplete;

            if (cReplicateAll > 0L)
                {
                // Partition errors count as processed here. With a total of 50, 30 processed and 5
                // errors, the result is 70.
                long cProcessed = getReplicateAllProcessedCount() + getReplicateAllPartitionErrorCount();

                // The result is capped at 100 and truncated toward zero, so 2 of 3 reports 66.
                cPercentComplete = cProcessed >= cReplicateAll ? 100L : (long) (100.0 * ((double) cProcessed / (double) cReplicateAll));
                }
            else
                {
                // if nothing was scanned to be modified; this will happen if the source is empty, for example
                cPercentComplete = f_cReplicateAllPartitionsScanned.get() > 0 ? 100L : 0L;
                }
            // With no counted work, the result is 100 if any partition was scanned and 0
            // otherwise.
            return cPercentComplete;
            }

        @Override
        public long getEstimatedReplicateAllRemainingTime()
            {
            // Elapsed time comes from updateReplicateAllTime and stays 0 until its second call in
            // a run.
            long cMillis = m_cReplicateAllMillis.get();

            if (cMillis == 0L)
                {
                // With no elapsed time, a finished run reports 0 remaining and anything else
                // reports -1 for unknown.
                return getReplicateAllPercentComplete() == 100L ? 0L : -1L;
                }

            long cProcessed = getReplicateAllProcessedCount();

            if (cProcessed == 0L)
                {
                // cannot determine time remaining because millis is non-zero but processed is zero;
                // we leave the time remaining at -1 (indeterminate)
                return -1L;
                }

            // The estimate scales elapsed time by remaining over processed. For example, 10000 ms
            // with 40 of 100 processed gives 10000 × 60 / 40 = 15000 ms. Errors are not counted as
            // processed here.
            long cReplicateAll = getReplicateAllCount();

            if (cProcessed >= cReplicateAll)
                {
                // completed
                return 0L;
                }

            // calculate time remaining
            return ((cMillis * (cReplicateAll - cProcessed)) / cProcessed);
            }

        @Override
        public long getReplicateAllTotalTime()
            {
            // This is the last elapsed value stored by updateReplicateAllTime. resetReplicateAll
            // zeroes it.
            return m_cReplicateAllMillis.get();
            }

        @Override
        public long getReplicateAllPartitionCount()
            {
            return getReplicateAllCount();
            }

        @Override
        public long getReplicateAllPartitionCompletedCount()
            {
            return getReplicateAllProcessedCount();
            }

        @Override
        public long getReplicateAllPartitionErrorCount()
            {
            // The error count is added to processed only in getReplicateAllPercentComplete.
            return m_cReplicateAllPartitionErrors;
            }

        @Override
        public long getTotalReplicateAllPartitionsUnacked()
            {
            // This reports 1 or 0 depending on whether the sender has an active sync request, not
            // a count of partitions.
            return f_sender.isActiveSyncRequest() ? 1L : 0L;
            }

        @Override
        public String getReplicateAllLastException()
            {
            return m_sReplicateAllException;
            }

        /**
        * Check to see if this object should reset the replication set.
        *
        * @return true to reset the replication set
        */
        public boolean isResetReplicateAll()
            {
            // This is true only when there was replicate-all work and the processed count has
            // reached the total. Partition errors do not count toward that here.
            long cReplicateAll = getReplicateAllCount();
            if (cReplicateAll > 0L && getReplicateAllProcessedCount() >= cReplicateAll)
                {
                // we've finished replicating all; the replication set can be reset
                return true;
                }

            // do not reset the replicateAll set
            return false;
            }

        @Override
        public boolean isTraceLogging()
            {
            // The flag is a static field on FederationManager, so it is shared by every
            // destination.
            return FederationManager.s_fTraceLogging;
            }

        @Override
        public void setTraceLogging(boolean fTraceLogging)
            {
            // Setting the flag from any destination's MBean turns trace logging on or off for all
            // of them.
            FederationManager.s_fTraceLogging = fTraceLogging;
            }

        /**
        * Return the last replicate message exception.
        */
        @Override
        public String getReplicateMessageLastException()
            {
            return m_sReplicateMessageLastException;
            }
        }

    // ----- inner class: Model ---------------------------------------------

    /**
    * A state model for sending replication data to a cluster.
    */
    @Transitions({@Transition(fromStates = {STATE_ERROR, STATE_INITIAL, STATE_PAUSED, STATE_STOPPED},
                                    toState = STATE_STARTING),
                  @Transition(fromStates = {STATE_CONNECT_WAIT, STATE_IDLE, STATE_SENDING, STATE_STARTING},
                                    toState = STATE_CONNECTING),
                  @Transition(fromStates = STATE_DISCONNECTED,
                                    toState = STATE_CONNECT_WAIT),
                  @Transition(fromStates = {STATE_CONNECTING, STATE_IDLE, STATE_READY, STATE_YIELDING},
                                    toState = STATE_READY),
                  @Transition(fromStates = {STATE_IDLE, STATE_READY, STATE_SENDING},
                                    toState = STATE_SENDING),
                  @Transition(fromStates = {STATE_CONNECTING, STATE_CONNECT_WAIT, STATE_DISCONNECTING, STATE_IDLE, STATE_READY, STATE_SENDING, STATE_STARTING, STATE_YIELDING},
                                    toState = STATE_DISCONNECTING),
                  @Transition(fromStates = {STATE_CONNECTING, STATE_CONNECT_WAIT, STATE_DISCONNECTED, STATE_DISCONNECTING, STATE_IDLE, STATE_INITIAL, STATE_SENDING, STATE_STARTING, STATE_YIELDING},
                                    toState = STATE_DISCONNECTED),
                  @Transition(fromStates = STATE_SENDING,
                                    toState = STATE_YIELDING),
                  @Transition(fromStates = STATE_SENDING,
                                    toState = STATE_IDLE),
                  @Transition(fromStates = {STATE_CONNECTING, STATE_CONNECT_WAIT, STATE_DISCONNECTED, STATE_DISCONNECTING, STATE_ERROR, STATE_IDLE, STATE_INITIAL, STATE_PAUSED, STATE_READY, STATE_SENDING, STATE_STARTING, STATE_STOPPED, STATE_YIELDING},
                                    toState = STATE_STOPPED),
                  @Transition(fromStates = {STATE_CONNECTING, STATE_CONNECT_WAIT, STATE_DISCONNECTED, STATE_DISCONNECTING, STATE_ERROR, STATE_IDLE, STATE_INITIAL, STATE_PAUSED, STATE_READY, STATE_SENDING, STATE_STARTING, STATE_STOPPED, STATE_YIELDING},
                                    toState = STATE_PAUSED),
                  @Transition(fromStates = {STATE_CONNECTING, STATE_CONNECT_WAIT, STATE_DISCONNECTED, STATE_DISCONNECTING, STATE_ERROR, STATE_IDLE, STATE_INITIAL, STATE_PAUSED, STATE_READY, STATE_SENDING, STATE_STARTING, STATE_STOPPED, STATE_YIELDING},
                                    toState = STATE_ERROR)})
    public class Model
        {
        // INITIAL has no automatic exit. It is left through STARTING, posted by send() or start(),
        // or through STOPPED, PAUSED, ERROR or DISCONNECTED.
        @OnEnterState(STATE_INITIAL)
        public Instruction enterInitial(State previousState, State newState, Event<State> event,
                ExecutionContext context)
            {
            // currently we transition from INITIAL to STARTING
            return Instruction.NOTHING;
            }

        /**
        * Entered when the destination is started or restarted.
        */
        @OnEnterState(STATE_STARTING)
        public Instruction enterStarting(State prevState, State newState, Event<State> event, ExecutionContext context)
            {
            // STARTING only traces the previous state and then chains straight into CONNECTING,
            // where the connect counters are reset.
            JournalTrace.trace(JournalTrace.Event.CONNECTING_TO_PARTICIPANT, -1,
                               getParticipant().getName(), () -> "Previous state: " + prevState);

            // connect by moving on to the CONNECTING state
            return CONNECTING_TRANSITION;
            }

        @OnEnterState(STATE_CONNECTING)
        public Instruction enterConnecting(State prevState, State newState, Event<State> event, ExecutionContext context)
            {
            // The participant name is captured once for the log messages and for the retry-timeout
            // lookup in the failure branch.
            String sParticipant = getParticipant().getName();

            // Coming from STARTING, the backoff and attempt count are zeroed, so a manual start
            // opens a fresh retry window. A retry from CONNECT_WAIT keeps them and traces the
            // attempt.
            if (prevState == State.STARTING)
                {
                m_cConnectMillis   = 0L;
                m_cConnectAttempts = 0;
                }
            else
                {
                JournalTrace.trace(JournalTrace.Event.CONNECTING_TO_PARTICIPANT, -1,
                                   getParticipant().getName(), () -> "Previous state: " + prevState);
                }

            try
                {
                // reset the backlog flag and the member before connecting
                f_sender.setBacklogExcessive(false);
                // A stale excessive-backlog flag from the old connection is cleared so it cannot
                // force yielding, and the member reads "N/A" while connecting.
                getDestination().setMember(null);

                // The start of the retry window is captured only on the first attempt, so the
                // deadline counts from the first failure in a row, not from the latest attempt.
                if (m_cConnectAttempts == 0)
                    {
                    // first attempt to connect, capture timestamp
                    // to track when connect started
                    m_startConnectRetry = Instant.ofEpochMilli(Base.getSafeTimeMillis());
                    }

                // The attempt count is incremented before connect, so the first failed attempt is
                // counted as 1 and the backoff grows from there.
                ++ m_cConnectAttempts;

                // A failed connect throws, which sends control to the catch block. Partitions are
                // requeued and the error cleared only after a successful connect.
                connect();

                // re-add any unacknowledged partitions to the pending set
                resetPending();
                // After resetPending has requeued unacknowledged partitions, the previous connect
                // error is cleared so the MBean no longer shows it.
                clearErrorDescription();

                // connected, reset saved values
                m_cConnectMillis   = 0L;
                // The counters are zeroed so that the next disconnect starts a new retry window
                // with no backoff.
                m_cConnectAttempts = 0;
                }
            catch(Exception e)
                {
                // The retry timeout is looked up on every failure. A value of zero or below leaves
                // expireTime null, which means retry forever.
                long    cMaxWaitMillis = f_control.getFederation().findParticipant(sParticipant).getConnectRetryTimeoutMillis();
                Instant expireTime     = null;
                Instant currentTime    = Instant.ofEpochMilli(Base.getSafeTimeMillis());

                if (cMaxWaitMillis > 0L)
                    {
                    // only calculate if we aren't going to try forever
                    expireTime = m_startConnectRetry.plusMillis(cMaxWaitMillis);
                    }

                // For example, with attempts starting at T and a 30000 ms timeout, a failure at
                // T+31000 moves to ERROR. ERROR clears the pending set and disconnects.
                if (expireTime != null && expireTime.isBefore(currentTime))
                    {
                    // timeout has expired, log that we are stopping the federation
                    CacheFactory.log("Exception connecting to " + sParticipant + ": " +
                                     (JournalTrace.isEnabled() ? Base.printStackTrace(e) : e) +
                                     "; connect retry timeout of " + cMaxWaitMillis + "ms has been reached; "
                                     + "stopping federation to " + sParticipant,
                                     CacheFactory.LOG_ERR);

                    setErrorDescription(e);
                    // The error is reported to the control before the transition, so the control
                    // learns of it before the destination enters ERROR.
                    f_control.notifyError(sParticipant, e.getMessage());

                    return ERROR_TRANSITION;
                    }

                // The backoff is the square of the attempt count times 10 ms, capped at 60000.
                // Attempt 1 waits 10 ms, attempt 5 waits 250 ms, attempt 10 waits 1000 ms, and
                // attempt 78 (60840) is capped.
                m_cConnectMillis = Math.min(m_cConnectAttempts * m_cConnectAttempts * 10, 60000);  // at most one minute

                // we failed to connect... increment the connect backoff/wait time and try again...
                String sMsg;

                if (expireTime == null)
                    {
                    sMsg = String.format("Exception connecting to %s: %s; retried %d times (last attempt at %s); retrying in %dms",
                                         sParticipant, JournalTrace.isEnabled() ? Base.printStackTrace(e) : e, m_cConnectAttempts,
                                         ZonedDateTime.ofInstant(currentTime, ZoneId.systemDefault()).toString(), m_cConnectMillis);
                    }
                else
                    {
                    sMsg = String.format("Exception connecting to %s: %s; retried %d times (last attempt at %s); "
                                        + "retry in %dms and will keep retrying till %s)",
                                        sParticipant, JournalTrace.isEnabled() ? Base.printStackTrace(e) : e, m_cConnectAttempts,
                                        ZonedDateTime.ofInstant(currentTime, ZoneId.systemDefault()).toString(), m_cConnectMillis,
                                        ZonedDateTime.ofInstant(expireTime, ZoneId.systemDefault()).toString());
                    }

                // Retries are logged at info level with the stack trace only when journal tracing
                // is enabled. Only reaching the deadline logs at error level.
                CacheFactory.log(sMsg, CacheFactory.LOG_INFO);

                // The connect error stays visible through getErrorDescription while retries go on.
                setErrorDescription(e);

                // From DISCONNECTING, a still-registered endpoint is disconnected and the machine
                // waits there. Otherwise it goes through DISCONNECTED to CONNECT_WAIT, which waits
                // for the backoff set above.
                return DISCONNECTING_TRANSITION;
                }

            // On success READY chains straight into SENDING, which sends the partitions
            // resetPending just requeued.
            return READY_TRANSITION;
            }

        @OnEnterState(STATE_CONNECT_WAIT)
        public Instruction enterConnectWait(State prevState, State newState, Event<State> event, ExecutionContext context)
            {
            // A backoff of zero reconnects at once. Otherwise CONNECTING is scheduled as a later
            // event after m_cConnectMillis, so the FSM thread is not blocked while it waits.
            return m_cConnectMillis == 0L
                   ? CONNECTING_TRANSITION // defaults to immediately attempting connect (no wait)
                   : new NonBlockingFiniteStateMachine.ProcessEventLater<>(new NonBlockingFiniteStateMachine.SubsequentEvent<>(
                         CONNECTING_TRANSITION), m_cConnectMillis, TimeUnit.MILLISECONDS);
            }

        @OnEnterState(STATE_READY)
        public Instruction enterReady(State previousState, State newState, Event<State> event, ExecutionContext context)
            {
            // READY always moves straight to SENDING. It is the common entry point from
            // CONNECTING, IDLE and YIELDING.
            return SENDING_TRANSITION;
            }

        @OnEnterState(STATE_SENDING)
        public Instruction enterSending(State previousState, State newState, Event<State> event, ExecutionContext context)
            {
            try
                {
                long ldtCurrent = Base.getSafeTimeMillis();
                // The timeout scan runs only with a positive send timeout, at most once a second,
                // and only if no ack arrived within the timeout. For example, with a 30000 ms
                // timeout and the last ack 31000 ms ago, the partitions are scanned.
                if (f_cSendTimeoutMillis > 0)
                    {
                    // Every second we determine if any outstanding journal traffic has timed out with no acknowledgement;
                    // if it has, then we will disconnect
                    if (m_ldtTimeout < ldtCurrent &&
                            m_ldtLastAckReceived + f_cSendTimeoutMillis < ldtCurrent)
                        {
                        // If any partition has gone unacknowledged past the timeout, the machine
                        // disconnects. The reconnect then resends from the last ack through
                        // resetPending.
                        if (f_repStatus.hasTimedOutPartitions(getParticipant().getId(), f_cSendTimeoutMillis))
                            {
                            CacheFactory.log(String.format("Participant %s has not acknowledged a replication request in %s ms on node %s",
                                                           getParticipant().getName(), f_cSendTimeoutMillis,
                                                           f_control.getCacheService().getCluster().getLocalMember().getId()),
                                             CacheFactory.LOG_WARN);

                            return DISCONNECTING_TRANSITION;
                            }

                        // The next scan waits at least one second. It is rescheduled only when no
                        // partition has timed out.
                        m_ldtTimeout = Base.getSafeTimeMillis() + 1000;
                        }
                    }

                // prior to sending data, check for and process any runnables...
                if (m_oRunnables != null)
                    {
                    // Queued runnables run on the FSM thread before any data goes out, and also
                    // before the backlog check below can yield.
                    processRunnables();
                    }

                // check for excessive backlog or a requested delay; if so, then we will
                // go into the yielding state
                if (isBacklogExcessive() || f_delaySend.get())
                    {
                    // YIELDING asks getYieldingTime for a wait of 1000 ms while backlogged, or
                    // 2000 ms when a delay was requested. The delay request is consumed there.
                    return YIELDING_TRANSITION;
                    }

                // gather and send pending journal packets
                DestinationSender.Result result = sendPendingPartitions();

                // The sent record count and the result's pending set together decide what happens
                // next.
                int cRecordsSent = result.getSentRecordCount();

                // if we sent anything after processing any incoming results, then
                // set the last send time and continue processing...
                ldtCurrent = Base.getSafeTimeMillis();
                // The last-send time moves forward only when records actually went out. It feeds
                // the idle test below and the yield tiers in getYieldingTime.
                if (cRecordsSent > 0)
                    {
                    m_ldtLastSend = ldtCurrent;
                    }

                // Over the bandwidth cap for this one-second window, the machine yields for what
                // is left of the window.
                if (f_bandwidthControl.isYielding())
                    {
                    return YIELDING_TRANSITION;
                    }

                // If anything was sent, SENDING is posted again at once. If nothing was sent, the
                // machine yields while the last send is under 1000 ms old or partitions remain
                // pending. Otherwise it goes IDLE.
                if (cRecordsSent > 0)
                    {
                    // all good and still more to send, continue sending
                    return SENDING_TRANSITION;
                    }
                // else, we're operating as if nothing to send here...

                // nothing to send; so if it's been more than a second since anything has been sent, we are likely idle...
                if (ldtCurrent - m_ldtLastSend < 1000L ||
                    !result.getPendingSet().isEmpty()) // there is pending data for sending
                    {
                    // yield a bit
                    return YIELDING_TRANSITION;
                    }

                // idle until new material to send is added
                return IDLE_TRANSITION;
                }
            catch(RequestTimeoutException e)
                {
                // A request timeout is logged and reported to the control as an error, but the
                // machine only yields and tries again. It does not enter ERROR.
                String sDesc = e.toString();
                CacheFactory.log(sDesc, CacheFactory.LOG_ERR);
                f_control.notifyError(getParticipant().getName(), sDesc);
                return YIELDING_TRANSITION;
                }
            catch (DisconnectedException e)
                {
                // The disconnect stack trace is logged only when journal tracing is enabled.
                // DISCONNECTED then leads through CONNECT_WAIT to a reconnect.
                if (JournalTrace.isEnabled())
                    {
                    JournalTrace.log(Base.printStackTrace(e), 7);
                    }
                return DISCONNECTED_TRANSITION;
                }
            catch(Exception e)
                {
                // Any other exception is logged as a warning with its stack trace. delaySending
                // makes the following yield last 2000 ms before READY.
                CacheFactory.log(
                        String.format("Exception '%s' while sending journal records to participant %s: %s",
                                      e.toString(), getParticipant().getName(), Base.printStackTrace(e)),
                        CacheFactory.LOG_WARN);

                // need to yield a bit
                delaySending();
                return YIELDING_TRANSITION;
                }
            }

        @OnEnterState(STATE_IDLE)
        public Instruction enterIdle(State previousState, State newState, Event<State> event, ExecutionContext context)
            {
            // enter idle until new material to send is added
            if (f_repStatus.hasPendingAcks(getParticipant().getId()))
                {
                // we need to be ready to process any pending acks...
                return new NonBlockingFiniteStateMachine.ProcessEventLater<>
                    (new NonBlockingFiniteStateMachine.SubsequentEvent<>(READY_TRANSITION),
                    10, TimeUnit.MILLISECONDS);
                }

            // reset the bandwidth control and the second-based stats
            f_bandwidthControl.reset();
            // If acks are still pending, IDLE polls READY again every 10 ms. Otherwise the
            // bandwidth window, the per-second counts and the current bandwidth are zeroed, and
            // the machine waits for send() to post SENDING.
            resetPerSecondCount();
            m_cCurrentBandwidth = 0;

            return Instruction.NOTHING;
            }

        @OnEnterState(STATE_YIELDING)
        public Instruction enterYielding(State previousState, State newState, Event<State> event, ExecutionContext context)
            {
            // READY is scheduled as a later event after getYieldingTime milliseconds. Each yield
            // therefore re-enters SENDING through READY.
            return new NonBlockingFiniteStateMachine.ProcessEventLater<>
                (new NonBlockingFiniteStateMachine.SubsequentEvent<>(READY_TRANSITION),
                getYieldingTime(), TimeUnit.MILLISECONDS);
            }

        @OnEnterState(STATE_STOPPED)
        public Instruction enterStopped(State previousState, State newState, Event<State> event, ExecutionContext context)
            {
            // first things first, clear the entire partition set... we don't need that junk anymore
            clear();

            // disconnect from participant
            disconnect();

            // clear rewinds replication to the last committed point and empties the pending set.
            // The controller then disconnects and notifies the control that this participant
            // stopped.
            f_control.onStopped(getParticipant().getName());
            return Instruction.NOTHING;
            }

        @OnExitState(STATE_STOPPED)
        public void onExitState(State state, Event<State> event, ExecutionContext context)
            {
            // Any exit from STOPPED notifies the control that the participant is resuming,
            // including the moves to PAUSED or ERROR that the model allows.
            f_control.onResuming(getParticipant().getName());
            }

        @OnEnterState(STATE_PAUSED)
        public Instruction enterPaused(State previousState, State newState, Event<State> event, ExecutionContext context)
            {
            return Instruction.NOTHING;
            }

        /**
        * If the control has entered the ERROR state, then we
        * disconnect from the destination.
        */
        @OnEnterState(STATE_ERROR)
        public Instruction enterError(State previousState, State newState, Event<State> event, ExecutionContext context)
            {
            // The JMX notification and the error dispatch happen only on the first entry. ERROR to
            // ERROR is allowed and repeats the log, clear and disconnect without notifying again.
            if (previousState != State.ERROR)
                {
                emitErrorStateNotification();
                f_control.getDispatcher().dispatchError(f_participant.getName());
                }

            // The description was set by onError, by enterConnecting's timeout branch, or by the
            // last connect failure.
            CacheFactory.log(getDestination().getErrorDescription(), CacheFactory.LOG_ERR);

            // first things first, clear the entire partition set
            clear();

            // disconnect from participant
            disconnect();

            // ERROR notifies the control as STOPPED does, and leaving ERROR notifies it of
            // resuming.
            f_control.onStopped(getParticipant().getName());
            return Instruction.NOTHING;
            }

        @OnExitState(STATE_ERROR)
        public void onExitErrorState(State state,
                                     Event<State> event,
                                     ExecutionContext context)
            {
            // This mirrors the exit from STOPPED, so any transition out of ERROR tells the control
            // the participant is resuming.
            f_control.onResuming(getParticipant().getName());
            }

        @OnEnterState(STATE_DISCONNECTING)
        public Instruction enterDisconnecting(State previousState, State newState, Event<State> event, ExecutionContext context)
            {
            String sParticipant = getParticipant().getName();
            try
                {
                // The endpoint lookup may throw DisconnectedException. That is treated the same as
                // no endpoint and falls through to DISCONNECTED.
                if (f_control.getMessageHandler(sParticipant).getEndPointManager().getEndPoint(sParticipant) != null)
                    {
                    disconnect();
                    // After disconnecting a live endpoint, the machine stays in DISCONNECTING
                    // until a further event, such as onEndpointDisconnected, moves it on.
                    return Instruction.NOTHING;
                    }
                }
            catch(DisconnectedException e) {}

            // With no endpoint, DISCONNECTED chains to CONNECT_WAIT, which reconnects after the
            // current backoff.
            return DISCONNECTED_TRANSITION;
            }

        @OnEnterState(STATE_DISCONNECTED)
        public Instruction enterDisconnected(State previousState, State newState, Event<State> event, ExecutionContext context)
            {
            // Each DISCONNECTED entry leads to a reconnect attempt, after any backoff that
            // enterConnecting set.
            return CONNECT_WAIT_TRANSITION;
            }

        // ----- helper methods -------------------------------------------

        /**
        * Connect to the participating cluster associated with
        * this DestinationController.
        */
        protected void connect()
            {
            // The control connects by participant name. It throws on failure, which
            // enterConnecting's catch block relies on.
            f_control.connect(getParticipant().getName());
            }

        /**
        * Disconnect from the participating cluster associated with
        * this DestinationController.
        */
        protected void disconnect()
            {
            // The control disconnects by participant name. enterStopped, enterError and
            // enterDisconnecting all call this.
            f_control.disconnect(getParticipant().getName());
            }
        }

    // ----- inner class: BandwidthControl ----------------------------------

    /**
    * Decide to allow or disallow a send, based on the maximum bandwidth
    * allowed for replication to this Participant.
    */
    public class BandwidthControl
        {
        /**
         * The limit is compared against the bytes accumulated within one 1000 ms interval, so it
         * acts as bytes per second.
         */
        private long m_cMaxBandwidth;

        public BandwidthControl(long cMaxBandwidth)
            {
            // A limit of zero or below disables capping, as getMaxBandwidth reports it.
            if (cMaxBandwidth <= 0)
                {
                m_fMaxBandwidthDisable = true;
                }
            m_cMaxBandwidth = cMaxBandwidth;
            }

        public boolean isMaxBandwidthExceeded()
            {
            // When an interval ends, its byte total is published as the current bandwidth, and the
            // window and the per-second counts are reset. This happens before the cap test.
            if (isCurrentIntervalOver())
                {
                // update bandwidth metrics
                setCurrentBandwidth(m_cCurrentUtilizedBandwidth);

                // reset the bandwidth control
                reset();

                DestinationController.this.resetPerSecondCount();
                }

            // With capping disabled, the interval bookkeeping above still runs, so the bandwidth
            // statistics keep updating without a cap.
            if (m_fMaxBandwidthDisable)
                {
                return false;
                }

            // The test is strictly greater than the cap. For example, with a cap of 1000000,
            // 1000500 bytes sets yielding until the next reset, which comes on the next rollover
            // or on entering IDLE.
            if (m_cCurrentUtilizedBandwidth > m_cMaxBandwidth)
                {
                m_fIsYielding = true;

                return true;
                }

            return false;
            }

        public boolean isCurrentIntervalOver()
            {
            // Intervals are 1000 ms. With the start time at its initial 0, the first check always
            // finds the interval over.
            return Base.getSafeTimeMillis() - m_ldtCurrentStartTime >= 1000L;
            }

        public boolean isYielding()
            {
            // A disabled control never reports yielding, even though m_fIsYielding is only ever
            // set when the cap is enabled.
            return !m_fMaxBandwidthDisable && m_fIsYielding;
            }

        public void reset()
            {
            // Resetting opens a new window at the current time with zero bytes and clears the
            // yielding flag.
            m_ldtCurrentStartTime       = Base.getSafeTimeMillis();
            m_cCurrentUtilizedBandwidth = 0;
            m_fIsYielding               = false;
            }

        public void incrementCurrentUtilizedBandwidth(long cBytes)
            {
            // Bytes are only accumulated here. The comparison with the cap happens on the next
            // isMaxBandwidthExceeded call.
            m_cCurrentUtilizedBandwidth += cBytes;
            }

        /**
        * The timestamp at which the measurement interval started.
        *
        * @return the measurement interval's start time.
        */
        protected long getCurrentStartTime()
            {
            return m_ldtCurrentStartTime;
            }

        /**
         * A start of 0 makes the first isCurrentIntervalOver call true, so the first check opens a
         * real window.
         */
        private long    m_ldtCurrentStartTime = 0;
        private long    m_cCurrentUtilizedBandwidth = 0;
        private boolean m_fIsYielding = false;
        private boolean m_fMaxBandwidthDisable = false;
        }


    // ----- inner class: NonTerminatingGuardian ----------------------------

    /**
    * A wrapper of a Guardian that disables terminate on guard timeout.
    * <p>
    * This is used to remove the logic on the Guard timeout that will attempt to interrupt the guarded thread.
    */
    protected static class NonTerminatingGuardian
            implements Guardian
        {
        // ----- constructors -----------------------------------------------

        /**
        * Construct a NonTerminatingGuardian.
        *
        * @param guardian   the delegate guardian to associate this Guardian
        *                   with
        * @param sName      the name of this Guardian
        */
        protected NonTerminatingGuardian(Guardian guardian, String sName)
            {
            f_guardian = guardian;
            f_sName    = sName;
            }

        // ----- Guardian methods -------------------------------------------

        @Override
        public GuardContext guard(Guardable guardable)
            {
            // Every guardable is wrapped before it is registered, so a timeout reaches
            // NonTerminatingGuardable.terminate. A 0 timeout marks it for re-registration through
            // this same single-argument guard call.
            return f_guardian.guard(
                    new NonTerminatingGuardable(f_guardian, guardable, f_sName, 0L, 0f));
            }

        @Override
        public GuardContext guard(Guardable guardable, long cMillis, float flPctRecover)
            {
            // The timeout and recovery percentage are stored in the wrapper, so terminate
            // re-registers with the same settings.
            return f_guardian.guard(
                    new NonTerminatingGuardable(f_guardian, guardable, f_sName, cMillis, flPctRecover),
                    cMillis, flPctRecover);
            }

        @Override
        public long getDefaultGuardTimeout()
            {
            // The default guard timeout comes from the wrapped guardian.
            return f_guardian.getDefaultGuardTimeout();
            }

        @Override
        public float getDefaultGuardRecovery()
            {
            // The default recovery percentage comes from the wrapped guardian.
            return f_guardian.getDefaultGuardRecovery();
            }

        // ----- data members -----------------------------------------------

        /**
        * The wrapped Guardian.
        */
        private final Guardian f_guardian;

        /**
        * A name of this Guardian.
        */
        private final String f_sName;
        }


    // ----- inner class: NonTerminatingGuardable ---------------------------

    /**
    * Handler for re-registering a guarded Guardable with the underlying Guardian after a terminating
    * timeout.
    */
    protected static class NonTerminatingGuardable
            implements Guardable
        {
        // ----- constructors -----------------------------------------------

        protected NonTerminatingGuardable(Guardian guardian, Guardable guardable, String sName, long cMillis, float flPctRecover)
            {
            f_guardian   = guardian;
            f_guardable  = guardable;
            f_sName      = sName;
            f_cMillis    = cMillis;
            f_flPctRecover = flPctRecover;
            }

        // ----- Guardable methods ------------------------------------------

        @Override
        public void setContext(Guardian.GuardContext context)
            {
            // The wrapper keeps its own context and forwards it to the wrapped guardable. The
            // previous value is kept for the release check below.
            Guardian.GuardContext contextPrevious = m_context;
            m_context = context;
            if (context == null)
                {
                // On release, the wrapped guardable's context is cleared only if it is still the
                // one this wrapper set. After terminate has re-registered a new wrapper, the
                // guardable already holds the newer context, and clearing it would drop that
                // registration.
                if (f_guardable.getContext() == contextPrevious)
                    {
                    // only clear the guardable's context if it was not already
                    // changed by recovery logic
                    f_guardable.setContext(null);
                    }
                }
            else
                {
                // The wrapped guardable always receives the newest non-null context, so it
                // heartbeats against the current registration.
                f_guardable.setContext(context);
                }
            }

        @Override
        public Guardian.GuardContext getContext()
            {
            return m_context;
            }

        @Override
        public void recover()
            {
            // call the recover method of the wrapped guardable
            f_guardable.recover();

            // ensure that the wrapped Guardable gets a heartbeat
            Guardian.GuardContext context = getContext();
            // After the wrapped guardable recovers, this wrapper's context gets a heartbeat, so
            // the guardian sees the recovery as progress.
            if (context != null)
                {
                context.heartbeat();
                }
            }

        @Override
        public void terminate()
            {
            // log the timeout and keep the thread
            CacheFactory.log("Federation DestinationController thread timed out. Keeping the thread and re-registering with the Guardian. " + f_sName
                             + ' ' + f_guardable, CacheFactory.LOG_ERR);

            // Stack traces of all threads are logged to show where the guarded thread was stuck.
            // The thread itself is never interrupted or stopped here.
            GuardSupport.logStackTraces();

            // register the Guardable again, this is necessary to reset the timeouts in the Guardian
            // otherwise re-entrancy into this code will automatically timeout
            NonTerminatingGuardable guardable = new NonTerminatingGuardable(f_guardian, f_guardable, f_sName, f_cMillis, f_flPctRecover);
            // A fresh wrapper is registered with the original settings. A stored timeout of 0
            // means the default single-argument guard call was used, so it is used again.
            if (f_cMillis == 0L)
                {
                f_guardian.guard(guardable);
                }
            else
                {
                f_guardian.guard(guardable, f_cMillis, f_flPctRecover);
                }
            }

        @Override
        public String toString()
            {
            // The string form is the wrapped guardable's, so log messages name the real guarded
            // task.
            return String.valueOf(f_guardable);
            }

        // ----- data members -----------------------------------------------

        /**
        * The Guardian used to wrap.
        */
        private final Guardian f_guardian;

        /**
        * The original Guardable instance.
        */
        private final Guardable f_guardable;

        /**
        * A name of this Guardable.
        */
        private final String f_sName;

        /**
        * The GuardContext assigned to this Guardable.
        */
        private volatile Guardian.GuardContext m_context;

        /**
        * The configured guard timeout.
        */
        private final long f_cMillis;

        /**
        * The configured recovery percent.
        */
        private final float f_flPctRecover;
        }


    // ----- finals & fields: DestinationController -------------------------

    /**
    * The set of partitions pending replication to the participant.
    */
    private final AtomicReference<PartitionSet> f_atomicPartsPending = new AtomicReference<>();

    /**
    * A Runnable or a List of Runnables to execute in the FSM thread.
    */
    private volatile Object m_oRunnables;

    /**
    * The sender.
    */
    private final DestinationSender f_sender;

    /**
     * This instance is shared with the sender. The sender, enterSending, enterIdle and
     * getYieldingTime all act on the same window.
     */
    private final BandwidthControl         f_bandwidthControl;
    /**
     * This single instance is the management view, and it is also used internally for start and
     * state reads.
     */
    private final Destination              f_destination;
    /**
     * This is the replication status fetched from the control in the constructor, used for rewinds
     * and timeout scans.
     */
    private final JournalReplicationStatus f_repStatus;

    private final FederatedCacheControl f_control;
    private final Participant           f_participant;
    /**
     * All state handlers run through this machine. External calls only post events to it.
     */
    private final FiniteStateMachine<State> f_fsm;
    /**
     * The field is volatile because it is written by state handlers and onError and read by the
     * MBean getter and enterError.
     */
    private volatile String                  m_sErrorDesc;
    /**
     * delaySending sets this flag. enterSending yields while it is set, and getYieldingTime
     * consumes it with a single 2000 ms wait.
     */
    private final AtomicBoolean              f_delaySend    = new AtomicBoolean(false);
    /**
     * This is set by setLastAckTimestamp and compared with the send timeout in enterSending before
     * any partition scan.
     */
    private long                             m_ldtLastAckReceived;
    /**
     * The value is 0 until records are first sent. It drives the idle decision and the yield
     * tiers.
     */
    private long                             m_ldtLastSend;
    /**
     * This is the earliest time for the next acknowledgement-timeout scan, pushed one second ahead
     * after each scan that finds nothing.
     */
    private long                             m_ldtTimeout;
    /**
     * This is the backoff for the next CONNECT_WAIT. It is 0 after a success or a fresh start, and
     * otherwise the square of the attempts times 10, capped at 60000.
     */
    private long                             m_cConnectMillis;
    /**
     * This is the start of the current retry window, used with the connect retry timeout to
     * compute the deadline.
     */
    private Instant                          m_startConnectRetry;
    /**
     * Consecutive failed attempts, zeroed on success or on entry from STARTING.
     */
    private int                              m_cConnectAttempts;
    /**
     * This is the participant's cap in bytes per second, where a negative value disables capping.
     * It is kept for getMaxBandwidth.
     */
    private final long                       f_nMaxBandwidth;
    private final Participant.Type           f_participantType;

    /**
     * The field is volatile because connect attempts reset it to null while the MBean reads it.
     */
    private volatile Member m_member;

    /**
     * These statistics are reported through Destination. resetStatistics zeroes the plain longs
     * and replaces the AtomicLong counters with new instances.
     */
    private long   m_cTotalRetryResponses           = 0;
    private long   m_cMsgsSentSecs                  = 0;
    private long   m_cBytesSentSecs                 = 0;
    private long   m_cCurrentBandwidth              = 0;
    private AtomicLong m_cTotalMsgsSent             = new AtomicLong();
    private AtomicLong m_cTotalMsgsAcked            = new AtomicLong();
    private long   m_cTotalJRecordsSent             = 0;
    private AtomicLong m_cTotalRecordsInserted      = new AtomicLong();
    private AtomicLong m_cTotalEntriesInserted      = new AtomicLong();
    private AtomicLong m_cTotalRecordsInsertedBytes = new AtomicLong();
    private long   m_cTotalEntriesSent              = 0;
    private long   m_cTotalBytesSent                = 0;
    private long   m_cTotalErrorResponses           = 0;
    private AtomicLong m_cTotalCommittingLocalEvents     = new AtomicLong();
    private AtomicLong m_cTotalCommittingLocalUnmodified = new AtomicLong();
    private AtomicLong m_cTotalCommittingLocalRejected   = new AtomicLong();
    private AtomicLong m_cTotalCommittingLocalModified   = new AtomicLong();
    private AtomicLong m_cTotalCommittingLocalLocalOnly  = new AtomicLong();
    private AtomicLong m_cTotalReplicatingEvents         = new AtomicLong();
    private AtomicLong m_cTotalReplicatingUnmodified     = new AtomicLong();
    private AtomicLong m_cTotalReplicatingRejected       = new AtomicLong();
    private AtomicLong m_cTotalReplicatingModified       = new AtomicLong();
    /**
     * This is the cumulative time spent with an excessive backlog, added when each backlogged
     * period closes.
     */
    private AtomicLong m_cTransportBackloggedMillis      = new AtomicLong();
    /**
     * This is the start of the open backlogged period, where 0 means none is open.
     */
    private volatile long     m_ldtTransportBacklogged;
    /**
     * This one value bounds task execution, the sender's sends and the acknowledgement timeout
     * check.
     */
    private final long f_cSendTimeoutMillis;

    /**
     * Replicate-all work counts, keyed by partition ID. Sums across partitions give the total that
     * progress is measured against.
     */
    private ConcurrentMap<Integer, AtomicLong> m_mapReplicateAll      = new ConcurrentHashMap<>();
    /**
     * This is the elapsed replicate-all time maintained by updateReplicateAllTime, read for total
     * time and the remaining estimate.
     */
    private AtomicLong                         m_cReplicateAllMillis  = new AtomicLong(0);
    /**
     * A value of 0 means no replicate-all start has been recorded yet.
     */
    private long                               m_ldtReplicateAllStart;
    private long                               m_cReplicateAllPartitionErrors = 0L;
    private String                             m_sReplicateAllException;
    /**
     * When no work has been counted, percent complete reports 100 if this is non-zero and 0
     * otherwise.
     */
    private final AtomicInteger                f_cReplicateAllPartitionsScanned = new AtomicInteger();
    /**
     * This holds processed replicate-all counts, keyed by partition ID, and is compared against
     * the totals in m_mapReplicateAll.
     */
    private ConcurrentMap<Integer, AtomicLong> m_mapReplicateAllProcessed = new ConcurrentHashMap<>();

    /**
     * The three percentile trackers for apply time, backlog delay and network round-trip time are
     * each reported at their 90th-percentile upper bound.
     */
    private final StreamingPercentiles f_percentApplyTime            = new StreamingPercentiles(0, 500);
    private final StreamingPercentiles f_percentBacklogDelayTime     = new StreamingPercentiles(0, 1000);
    private final StreamingPercentiles f_percentNetworkRoundTripTime = new StreamingPercentiles(0, 1000);

    /**
     * This is the notification type emitted on the first entry into ERROR.
     */
    public static final String NOTIFY_ERROR_STATE = "state.error";
    /**
     * The field is static, so every controller in the JVM shares this timestamp.
     */
    private static long s_ldtLastReplicateStackTraceLogged = 0;

    private String                   m_sReplicateMessageLastException;

    // ----- constants ------------------------------------------------------

    /**
    * State values.
    */
    private static final String STATE_INITIAL    = "INITIAL";
    /**
     * Each string equals the name of a State constant. The transition and state-handler
     * annotations refer to states through these strings.
     */
    private static final String STATE_IDLE       = "IDLE";
    private static final String STATE_READY      = "READY";
    private static final String STATE_SENDING    = "SENDING";
    private static final String STATE_STARTING      = "STARTING";
    private static final String STATE_CONNECTING    = "CONNECTING";
    private static final String STATE_CONNECT_WAIT  = "CONNECT_WAIT";
    private static final String STATE_STOPPED    = "STOPPED";
    private static final String STATE_PAUSED     = "PAUSED";
    private static final String STATE_ERROR      = "ERROR";
    private static final String STATE_YIELDING   = "YIELDING";
    private static final String STATE_DISCONNECTED    = "DISCONNECTED";
    private static final String STATE_DISCONNECTING   = "DISCONNECTING";

    /**
    * Status values.
    */
    private static final int STATUS_OK      = 0;
    /**
     * These are the status codes that Destination.getStatus returns: 2 for the ERROR state and 0
     * for any other.
     */
    private static final int STATUS_WARNING = 1;
    private static final int STATUS_ERROR   = 2;

    /**
    * A TransitionTo&lt;State&gt; to STARTING.
    */
    private static final Instruction.TransitionTo<State> STARTING_TRANSITION
            = new Instruction.TransitionTo<>(State.STARTING);

    /**
    * A TransitionTo&lt;State&gt; to CONNECTING.
    */
    private static final Instruction.TransitionTo<State> CONNECTING_TRANSITION
        = new Instruction.TransitionTo<>(State.CONNECTING);

    /**
    * A TransitionTo&lt;State&gt; to CONNECT_WAIT.
    */
    private static final Instruction.TransitionTo<State> CONNECT_WAIT_TRANSITION
        = new Instruction.TransitionTo<>(State.CONNECT_WAIT);

    /**
    * A TransitionTo&lt;State&gt; to IDLE.
    */
    private static final Instruction.TransitionTo<State> IDLE_TRANSITION
        = new Instruction.TransitionTo<>(State.IDLE);

    /**
    * A TransitionTo&lt;State&gt; to READY.
    */
    private static final Instruction.TransitionTo<State> READY_TRANSITION
        = new Instruction.TransitionTo<>(State.READY);

    /**
    * A TransitionTo&lt;State&gt; to SENDING.
    */
    private static final Instruction.TransitionTo<State> SENDING_TRANSITION
        = new Instruction.TransitionTo<>(State.SENDING);

    /**
    * A TransitionTo&lt;State&gt; to STOPPED.
    */
    private static final Instruction.TransitionTo<State> STOPPED_TRANSITION
        = new Instruction.TransitionTo<>(State.STOPPED);

    /**
    * A TransitionTo&lt;State&gt; to PAUSED.
    */
    private static final Instruction.TransitionTo<State> PAUSED_TRANSITION
        = new Instruction.TransitionTo<>(State.PAUSED);

    /**
    * A TransitionTo&lt;State&gt; to ERROR.
    */
    private static final Instruction.TransitionTo<State> ERROR_TRANSITION
        = new Instruction.TransitionTo<>(State.ERROR);

    /**
    * A TransitionTo&lt;State&gt; to YIELDING.
    */
    private static final Instruction.TransitionTo<State> YIELDING_TRANSITION
        = new Instruction.TransitionTo<>(State.YIELDING);

    /**
    * A TransitionTo&lt;State&gt; to DISCONNECTED.
    */
    private static final Instruction.TransitionTo<State> DISCONNECTED_TRANSITION
            = new Instruction.TransitionTo<>(State.DISCONNECTED);

    /**
    * A TransitionTo&lt;State&gt; to DISCONNECTING.
    */
    private static final Instruction.TransitionTo<State> DISCONNECTING_TRANSITION
            = new Instruction.TransitionTo<>(State.DISCONNECTING);


    // ----- nested enum: State ---------------------------------------------

    /**
    * The state of the Destination Controller.
    */
    public enum State
        {
        /**
        * Initial State.
        */
        INITIAL,

        /**
        * Starting.
        * On entry to this state, we move on to connecting to the participant.
        */
        STARTING,

        /**
        * Connecting to the participant.
        * On entry to this state, we are attempting to connect to the participant.
        */
        CONNECTING,

        /**
        * Connect Wait.
        * We failed to connect, on exiting this state we will retry by transitioning
        * to the CONNECTING state.
        */
        CONNECT_WAIT,

        /**
        * The state of the engine is Idle.
        * There is no replication information that needs to be sent.
        */
        IDLE,

        /**
        * The state of the engine is Ready.
        * The engine will move to the SENDING state.
        */
        READY,

        /**
        * The state of the engine is Sending.
        * Replication information is being sent to the participant.
        */
        SENDING,

        /**
        * The state of the engine is Stopped.
        * Replication has stopped.
        */
        STOPPED,

        /**
        * The state of the engine is Paused.
        * Replication has paused.
        */
        PAUSED,

        /**
        * The state of the engine is Error.
        * On transition to this state, the error description should be saved.
        */
        ERROR,

        /**
        * Sending is temporarily suspended.
        */
        YIELDING,

        /**
        * Something happened which caused us to believe that we are disconnected.
        */
        DISCONNECTED,

        /**
        * Something happened which caused us to believe that we are disconnected.
        * On entry to this state, we will ensure that we are in fact, disconnected.
        */
        DISCONNECTING
        }
    }
