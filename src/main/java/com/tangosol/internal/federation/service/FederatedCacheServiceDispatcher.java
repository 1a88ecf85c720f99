/*
 * Turns federation happenings reported by the service into event objects and hands them to the
 * inherited dispatch machinery: connection state changes for a participant, batches of change
 * records, and per-partition federation steps. Every public dispatch method builds one of the
 * three inner event classes and starts delivery through the base class's dispatch continuation.
 * The five connection helpers only choose a FederatedConnectionEvent type and funnel into one
 * shared method. The inner classes are non-static, so each event reaches back to the enclosing
 * dispatcher's service when it describes itself. The dispatcher holds no mutable state; its only
 * fields are the service and the fixed set of accepted event types.
 */
package com.tangosol.internal.federation.service;

import com.tangosol.coherence.federation.ChangeRecord;
import com.tangosol.net.FederatedCacheService;
import com.tangosol.net.PartitionedService;
import com.tangosol.net.events.EventDispatcher;
import com.tangosol.net.events.federation.FederatedChangeEvent;
import com.tangosol.net.events.federation.FederatedConnectionEvent;
import com.tangosol.net.events.federation.FederatedPartitionEvent;
import com.tangosol.net.events.internal.AbstractEvent;
import com.tangosol.net.events.internal.AbstractEventDispatcher;
import com.tangosol.net.events.partition.PartitionedServiceDispatcher;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The FederatedCacheServiceDispatcher is responsible for dispatching all events that
 * occur related to a FederatedCacheService.
 *
 */
public class FederatedCacheServiceDispatcher
        extends AbstractEventDispatcher
        implements PartitionedServiceDispatcher
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Create a FederatedCacheServiceDispatcher associated with a particular service.
     *
     * @param service the Federated Cache Service
     */
    public FederatedCacheServiceDispatcher(FederatedCacheService service)
        {
        // The base dispatcher is given every enum constant of the three federated event type
        // families, so interceptors can register for any of them through this single dispatcher.
        super(EVENT_TYPES);
        // Kept for getService and for the descriptions built by the inner event classes, which
        // read it through the outer instance.
        f_service = service;
        }


    // ----- PartitionedServiceDispatcher interface -------------------------

    /**
     * {@inheritDoc PartitionedServiceDispatcher#getService}
     */
    public PartitionedService getService()
        {
        // The federated service is returned as a PartitionedService, which is enough to satisfy
        // PartitionedServiceDispatcher without a cast.
        return f_service;
        }


    // ----- FederatedCacheServiceDispatcher methods -------------------------

    /**
     * Dispatches a connecting event.
     *
     * @param sParticipant the name of the participant that is associated with the event
     */
    public void dispatchConnecting(String sParticipant)
        {
        // The connection helpers differ only in the type they pass. A new constant added to
        // FederatedConnectionEvent.Type is accepted by the constructor automatically, because
        // EVENT_TYPES is built from values().
        dispatchFederatedConnectionEvent(FederatedConnectionEvent.Type.CONNECTING, sParticipant);
        }

    /**
     * Dispatches a disconnected event.
     *
     * @param sParticipant the name of the participant that is associated with the event
     */
    public void dispatchDisconnected(String sParticipant)
        {
        // Same path as dispatchConnecting, with the DISCONNECTED type.
        dispatchFederatedConnectionEvent(FederatedConnectionEvent.Type.DISCONNECTED, sParticipant);
        }

    /**
     * Dispatches a backlog excessive event.
     *
     * @param sParticipant the name of the participant that is associated with the event
     */
    public void dispatchBacklogExcessive(String sParticipant)
        {
        // Same path, with the BACKLOG_EXCESSIVE type; BACKLOG_NORMAL below is its counterpart.
        dispatchFederatedConnectionEvent(FederatedConnectionEvent.Type.BACKLOG_EXCESSIVE, sParticipant);
        }

    /**
     * Dispatches a backlog normal event.
     *
     * @param sParticipant the name of the participant that is associated with the event
     */
    public void dispatchBacklogNormal(String sParticipant)
        {
        dispatchFederatedConnectionEvent(FederatedConnectionEvent.Type.BACKLOG_NORMAL, sParticipant);
        }

    /**
     * Dispatches a error event.
     *
     * @param sParticipant the name of the participant that is associated with the event
     */
    public void dispatchError(String sParticipant)
        {
        // Same path, with the ERROR type; only the participant name travels with it.
        dispatchFederatedConnectionEvent(FederatedConnectionEvent.Type.ERROR, sParticipant);
        }

    /**
     * Dispatches an event that involves a {@link FederatedConnectionEvent}.
     * @param type the type of federation connection event
     * @param sParticipant the name of the remote participant that is associated with the event
     */
    public void dispatchFederatedConnectionEvent(FederatedConnectionEvent.Type type, String sParticipant)
        {
        // The event is not built when the base dispatcher reports no subscription for this type,
        // so a connection event with no interested interceptor costs only this check.
        if (isSubscribed(type))
            {
            // The participant name is stored as given; a null name is neither checked nor
            // replaced.
            FederatedConnectionEvent event = new FederatedConnectionEventImpl(this, type, sParticipant);

            // Delivery starts by obtaining the base class's continuation for this event with no
            // follow-on continuation (null) and proceeding it with Boolean.TRUE.
            getDispatchContinuation(event, null).proceed(Boolean.TRUE);
            }
        }

    /**
     * Dispatches an event that involves a {@link FederatedChangeEvent}.
     *
     * @param type the type of a federated change event
     * @param sParticipant the name of the participant that is associated with the event
     */
    public void dispatchFederatedChangeEvent(FederatedChangeEvent.Type type,
            String sParticipant,
            Map<String, Iterable<ChangeRecord<Object, Object>>> mapRecords)
        {
        // The map of change records is handed to the event by reference, so later changes made by
        // the caller, or by an interceptor through getChanges, are seen on both sides.
        FederatedChangeEvent event = new FederatedChangeEventImpl(this, type, sParticipant, mapRecords);

        // Started the same way as connection events: base continuation, no follow-on, proceeded
        // with TRUE.
        getDispatchContinuation(event, null).proceed(Boolean.TRUE);
        }

    /**
     * Dispatches an event that involves a {@link FederatedPartitionEvent}.
     *
     * @param type the type of a federated partition event
     * @param nPid the partition that the event is for
     * @param sParticipant the name of the participant that originated the event
     * @param sLocalParticipant the name of the local participant that originated the event
     */
    public void dispatchFederatedPartitionEvent(FederatedPartitionEvent.Type type,
            int nPid,
            String sParticipant,
            String sLocalParticipant)
        {
        // sParticipant becomes the remote participant and sLocalParticipant the local one,
        // matching the inner constructor's parameter order; swapping these arguments would
        // silently swap what getParticipant and getLocalParticipant report.
        FederatedPartitionEvent event = new FederatedPartitionEventImpl(this, type, nPid, sParticipant, sLocalParticipant);

        // Same dispatch sequence as the other two event kinds.
        getDispatchContinuation(event, null).proceed(Boolean.TRUE);
        }



    // ----- inner class: FederatedPartitionEventImpl -----------------------

    /**
     * A FederatedPartitionEventImpl represents implementation of a FederatedPartitionEvent.
     */
    protected class FederatedPartitionEventImpl
            extends AbstractEvent<FederatedPartitionEvent.Type>
            implements FederatedPartitionEvent
        {
        /**
         * Constructs a FederatedPartitionEventImpl for a given dispatcher, type, partition
         * and participant information. This event contains information about the remote and local
         * participant so that the caller can understand who originated the event.
         *
         * @param dispatcher  the FederatedCacheServiceDispatcher that dispatches this event
         *                    (it is not permitted to be null)
         * @param type        the event type (it is not permitted to be null)
         * @param nPid        the partition number that the event is associated with
         * @param sRemoteParticipant the remote participant that originated the event
         * @param sLocalParticipant the local participant that is involved
         */
        public FederatedPartitionEventImpl(EventDispatcher dispatcher, FederatedPartitionEvent.Type type,
                int nPid, String sRemoteParticipant, String sLocalParticipant)
            {
            // Dispatcher and type go to AbstractEvent; the other three fields are final
            // assignments of the arguments, so nothing about the event changes after construction.
            super(dispatcher, type);
            f_nPid                = nPid;
            f_sRemoteParticipant  = sRemoteParticipant;
            f_sLocalParticipant   = sLocalParticipant;
            }

        /**
         * The partition number is returned as given, with no check against the service's partition
         * count.
         */
        @Override
        public int getPartitionId()
            {
            return f_nPid;
            }

        @Override
        public String getParticipant()
            {
            return f_sRemoteParticipant;
            }

        @Override
        public String getLocalParticipant()
            {
            return f_sLocalParticipant;
            }

        /**
         * {@inheritDoc AbstractEvent#getDescription()}
         */
        @Override
        public String getDescription()
            {
            // Extends the base description with the enclosing dispatcher's service, the partition
            // and both participants, giving for example "..., partition id=7, remote
            // participant=A, local participant=B".
            return super.getDescription()
                   + ", service=" + f_service
                   + ", partition id=" + f_nPid
                   + ", remote participant=" + f_sRemoteParticipant
                   + ", local participant=" + f_sLocalParticipant;
            }

        // ---- data members ------------------------------------------------

        private final int f_nPid;

        /**
         * The remote participant
         */
        private final String f_sRemoteParticipant;

        /**
         * The local participant
         */
        private final String f_sLocalParticipant;
        }

    // ----- inner class: FederatedConnectionEventImpl -------------------------

    /**
     * A FederatedConnectionEventImpl represents implementation of a FederatedConnectionEvent.
     */
    protected class FederatedConnectionEventImpl
            extends AbstractEvent<FederatedConnectionEvent.Type>
            implements FederatedConnectionEvent
        {
        /**
         * Constructs a FederatedConnectionEventImpl for a given dispatcher, event type
         * and participant name. This event contains information about a particular
         * participant so that the caller can understand who originated the event.
         *
         * @param dispatcher  the FederatedCacheServiceDispatcher that dispatches this event
         *                    (it is not permitted to be null)
         * @param eventType   the event type (it is not permitted to be null)
         * @param sParticipant        the participant name
         */
        public FederatedConnectionEventImpl(EventDispatcher dispatcher,
                                            FederatedConnectionEvent.Type eventType,
                                            String sParticipant)
            {
            super(dispatcher, eventType);
            f_sParticipant = sParticipant;
            }

        /**
         * Connection events report themselves as mutable to AbstractEvent, whereas
         * FederatedPartitionEventImpl keeps the base class's answer.
         */
        @Override
        protected boolean isMutableEvent()
            {
            return true;
            }

        @Override
        public String getParticipantName()
            {
            return f_sParticipant;
            }

        /**
         * {@inheritDoc AbstractEvent#getDescription()}
         */
        @Override
        public String getDescription()
            {
            // Adds the service, taken from the enclosing dispatcher, and the participant name to
            // the base description.
            return super.getDescription()
                   + ", service=" + f_service
                   + ", participant=" + f_sParticipant;
            }

        // ---- data members ------------------------------------------------

        /**
         * The name of the participant that is associated with the event.
         */
        private final String f_sParticipant;

        }

    //---- inner class: FederatedChangeEventImpl ------------------------------

    /**
     * A FederatedChangeEventImpl represents implementation of a FederatedChangeEvent.
     */
    protected class FederatedChangeEventImpl
            extends AbstractEvent<FederatedChangeEvent.Type>
            implements FederatedChangeEvent
        {
        /**
         * Constructs a FederatedChangeEventImpl for a given dispatcher, event type
         * and participant name. This event contains information about a particular
         * participant so that the caller can understand who originated the event.
         *
         * @param dispatcher  the FederatedCacheServiceDispatcher that dispatches this event
         *                    (it is not permitted to be null)
         * @param eventType   the event type (it is not permitted to be null)
         * @param sParticipant        the participant name
         */
        public FederatedChangeEventImpl(EventDispatcher dispatcher,
                                        FederatedChangeEvent.Type eventType,
                                        String sParticipant, Map<String, Iterable<ChangeRecord<Object, Object>>> mapRecords)
            {
            super(dispatcher, eventType);
            f_sParticipant = sParticipant;
            // The map is kept by reference, not copied.
            f_mapChanges = mapRecords;
            }

        /**
         * Change events also report themselves as mutable to the base class.
         */
        @Override
        protected boolean isMutableEvent()
            {
            return true;
            }

        @Override
        public Map<String, Iterable<ChangeRecord<Object, Object>>> getChanges()
            {
            // Returns the very map given to the constructor: each String key maps to an Iterable
            // of change records.
            return f_mapChanges;
            }

        @Override
        public String getParticipant()
            {
            return f_sParticipant;
            }

        /**
         * {@inheritDoc AbstractEvent#getDescription()}
         */
        @Override
        public String getDescription()
            {
            // Unlike the other two event descriptions, this one adds only the participant and not
            // the service.
            return super.getDescription()
                   + ", participant=" + f_sParticipant;
            }

        // ---- data members ------------------------------------------------

        /**
         * The changes that occurred for the event.
         */
        private final Map<String, Iterable<ChangeRecord<Object, Object>>> f_mapChanges;


        /**
         * The name of the participant that is associated with the event.
         */
        private final String f_sParticipant;
        }

    // ---- data members --------------------------------------------

    /**
     * The possible enum types that are associated with Coherence Federation.
     */
    protected static final Set<Enum> EVENT_TYPES = Collections.unmodifiableSet(new HashSet()
        {{
            // Double-brace initialisation creates an anonymous HashSet subclass whose initialiser
            // adds every constant of the three enum types. The result is wrapped unmodifiable, so
            // the set given to the base dispatcher cannot be altered. Constants of different enum
            // classes never compare equal, so none is lost when two families share a constant
            // name.
            addAll(Arrays.asList(FederatedConnectionEvent.Type.values()));
            addAll(Arrays.asList(FederatedChangeEvent.Type.values()));
            addAll(Arrays.asList(FederatedPartitionEvent.Type.values()));
        }});

    /**
     * The associated Coherence Federation service
     */
    private final FederatedCacheService f_service;

    }
