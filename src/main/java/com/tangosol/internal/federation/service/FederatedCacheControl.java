/*
 * Coordinates cache federation for one partitioned cache service, for both outbound and inbound
 * traffic. Outbound, journal records are filtered per destination into ReplicateMessages and sent
 * through the message handler chosen by the participant type. Inbound, replicate, ack and connect
 * messages are checked and then handed to a single TaskDaemon. Partition arrival and departure
 * rebuild the envelope sequence, replication status, stream ids and pending-destination
 * bookkeeping that those paths share. Participant state (stopped bitset, backlog event, GC latch)
 * and the controller, origin and MBean registries are also shared state; the expected order is
 * construct, start(), message traffic, then stop().
 */
package com.tangosol.internal.federation.service;

import com.oracle.common.base.Continuation;
import com.oracle.common.base.Disposable;
import com.oracle.common.base.Logger;
import com.oracle.common.net.exabus.EndPoint;
import com.tangosol.coherence.federation.ChangeRecord;
import com.tangosol.internal.federation.Federation;
import com.tangosol.internal.federation.FederationManager;
import com.tangosol.internal.federation.conflict.FederatedChangeRecord;
import com.tangosol.internal.federation.journal.AckKey;
import com.tangosol.internal.federation.journal.JournalRecord;
import com.tangosol.internal.federation.journal.JournalRecordEntry;
import com.tangosol.internal.federation.journal.JournalRecordHelper;
import com.tangosol.internal.federation.journal.PartitionAwareLong;
import com.tangosol.internal.federation.journal.SyncRequest;
import com.tangosol.internal.federation.journal.UnsolicitedEntryAddProcessor;
import com.tangosol.internal.federation.participant.Participant;
import com.tangosol.internal.federation.participant.StateChangeCommand;
import com.tangosol.internal.federation.protocol.ConnectRequest;
import com.tangosol.internal.federation.protocol.FederationMessage;
import com.tangosol.internal.federation.protocol.FederationProtocol;
import com.tangosol.internal.federation.protocol.PartitionStreamId;
import com.tangosol.internal.federation.protocol.ReplicateAckMessage;
import com.tangosol.internal.federation.protocol.ReplicateMessage;
import com.tangosol.internal.federation.service.bus.BusMessageHandler;
import com.tangosol.internal.federation.service.bus.EndPointManager;
import com.tangosol.internal.federation.service.destination.DestinationController;
import com.tangosol.internal.federation.service.destination.DestinationMBean;
import com.tangosol.internal.federation.service.management.Origin;
import com.tangosol.internal.federation.service.management.OriginMBean;
import com.tangosol.internal.federation.service.tracker.EnvelopeSequence;
import com.tangosol.internal.federation.service.tracker.JournalRecordGCDaemon;
import com.tangosol.internal.federation.service.tracker.JournalReplicationStatus;
import com.tangosol.internal.federation.util.JournalTrace;
import com.tangosol.io.SerializationRole;
import com.tangosol.io.journal.AbstractJournalRM;
import com.tangosol.io.journal.JournalService;
import com.tangosol.net.BackingMapContext;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.Cluster;
import com.tangosol.net.ConfigurableCacheFactory;
import com.tangosol.net.DistributedCacheService;
import com.tangosol.net.GuardSupport;
import com.tangosol.net.NamedCache;
import com.tangosol.net.RequestPolicyException;
import com.tangosol.net.RequestTimeoutException;
import com.tangosol.net.cache.ConfigurableCacheMap;
import com.tangosol.net.cache.TypeAssertion;
import com.tangosol.net.events.EventDispatcherRegistry;
import com.tangosol.net.events.InterceptorRegistry;
import com.tangosol.net.events.federation.FederatedChangeEvent;
import com.tangosol.net.events.federation.FederatedPartitionEvent;
import com.tangosol.net.federation.FederatedServiceLoadBalancer;
import com.tangosol.net.management.AnnotatedStandardEmitterMBean;
import com.tangosol.net.management.Registry;
import com.tangosol.net.messaging.Message;
import com.tangosol.net.messaging.Protocol;
import com.tangosol.net.messaging.Request;
import com.tangosol.net.messaging.Response;
import com.tangosol.net.partition.PartitionSet;
import com.tangosol.net.partition.SimplePartitionKey;
import com.tangosol.util.Base;
import com.tangosol.util.Binary;
import com.tangosol.util.BinaryEntry;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.TaskDaemon;
import com.tangosol.util.WrapperException;
import com.tangosol.util.filter.AlwaysFilter;
import com.tangosol.util.filter.EntryFilter;
import com.tangosol.util.processor.AsynchronousProcessor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.management.NotCompliantMBeanException;
import javax.management.Notification;

/**
 * Federation specific control for a FederatedCacheComponent.
 */
public class FederatedCacheControl
    {
    /**
     * Notification type string for a replicate-all error response. emitNotification accepts a type
     * string like this one and triggers it against the participant's Destination MBean name.
     */
    public static final String NOTIFY_REPLICATE_ALL_ERROR_RESPONSE = "replicateAll.response.error";
    /**
     * Construct a FederatedCacheControl instance.
     *
     * @param cacheComponent the FederatedCacheComponent that owns this
     *               FederatedCacheControl instance
     */
    public FederatedCacheControl(FederatedCacheComponent cacheComponent)
        {
        // Cluster and service name are read up front because several helpers and daemon names
        // below need them. Helpers such as EnvelopeSequence, JournalReplicationStatus and the
        // state listener receive this before the constructor finishes, so any final field assigned
        // further down is still null if they read it while constructing.
        Cluster cluster      = cacheComponent.getCluster();
        String  sServiceName = cacheComponent.getServiceName();

        // The cast below requires the component's backing map manager to be a
        // FederatedBackingMapManager. Any other type fails here with a ClassCastException, before
        // any daemon or dispatcher has been created.
        f_cacheComponent = cacheComponent;
        f_backMapManager = (FederatedBackingMapManager)
                           cacheComponent.getBackingMapManager();
        // obtain the load-balancer
        f_svcLoadBalancer = f_backMapManager.getLoadBalancer();
        // The load balancer is optional. When the backing map manager supplies none,
        // f_svcLoadBalancer stays null and getLoadBalancer returns null.
        if (f_svcLoadBalancer != null)
            {
            // initialize the load balancer
            f_svcLoadBalancer.init(cacheComponent);
            }

        // One protocol instance serves all connects; connect() sends both its current and
        // supported versions to the peer.
        f_protocol = new FederationProtocol();
        // The envelope sequence is keyed by partition and later reset through clearPartition and
        // advanceLatestCommitted when partitions move.
        f_sequence = new EnvelopeSequence(this);

        f_replicationStatus    = new JournalReplicationStatus(this);
        // The arriving-partition set starts empty and sized to the service's partition count. It
        // is never mutated in place; modifyPartitionsArrivedSet swaps in a new copy, so a set
        // obtained through get() does not change under a reader.
        f_atomicPartsArriving  = new AtomicReference<>(new PartitionSet(cacheComponent.getPartitionCount()));
        f_stateChangeListener  = new ParticipantStateChangeListener(this);
        f_backlogEvent         = new AtomicReference<>();
        f_pendingRecords       = new AtomicInteger();
        // Incremented once per completed batch in decrementPendingRecordCount. onLocalBacklog only
        // compares two reads for equality, so wraparound does not change the outcome.
        f_pendingProgress      = new AtomicLong();               // negative values acceptable; only expect change

        // The local participant name and the destination list both come from this Federation
        // instance, so it must be obtained before the destination loop below.
        f_federation = Federation.ensureFederation(cluster);

        f_sLocalParticipant = f_federation.getLocalParticipant().getName();
        f_sClusterName      = cluster.getClusterName();

        // With elastic data, the largest journal value comes from the flash journal resource
        // manager, or from the RAM one when no flash manager is available. Otherwise the limit is
        // Integer.MAX_VALUE, and getJCacheMaxValueSize never limits anything.
        if (f_backMapManager.isElasticData())
            {
            JournalService    service   = JournalService.ensureJournalService(cluster);
            AbstractJournalRM journalRM = service.ensureFlashJournalRM();

            if (journalRM == null)
                {
                journalRM = service.ensureRamJournalRM();
                }

            f_nJCacheMaxValueSize = journalRM.getMaxValueSize();
            }
        else
            {
            f_nJCacheMaxValueSize = Integer.MAX_VALUE;
            }

        // initialize filters for participants based on sync or replicate
        Map<String, DistributionFilter> mapDestFilters = new HashMap<>();

        // Every destination participant is recorded in f_setDestinations and given its own
        // DistributionFilter. notifyPending later subtracts from this set to find skipped
        // participants, and onStopped compares the stopped count against its size.
        for (Participant p : f_federation.getDestinations())
            {
            String sPartName = p.getName();
            f_setDestinations.add(sPartName);
            mapDestFilters.put(sPartName, new DistributionFilter(sPartName, f_sLocalParticipant));
            }

        // The journal filter keeps the per-destination filters. instantiateReplicateMessage
        // retrieves them with getDistributionFilter(sParticipant), so a destination missing from
        // this map has no distribution filter.
        f_journalFilter = new JournalRecordEntryFilter(this, f_sLocalParticipant, mapDestFilters);
        // Both daemons are named after the service, which keeps threads of different federated
        // services apart. Neither runs until start().
        f_daemon   = new TaskDaemon(sServiceName + ":FederatedCacheControl");
        f_gcDaemon = new JournalRecordGCDaemon(this, sServiceName + ":JournalRecordGC");

        // create dispatcher and associated handlers
        InterceptorRegistry registry = f_backMapManager.getCacheFactory().getInterceptorRegistry();

        ((EventDispatcherRegistry) registry).registerEventDispatcher(f_dispatcher =
                new FederatedCacheServiceDispatcher(f_cacheComponent));

        // create and register handlers
        f_mapMessageHandler.put(Participant.Type.CLUSTER, new BusMessageHandler(this));

        // create the federation manager
        f_federationMgr = new FederationManager(this);
        }

    // ---- accessors -------------------------------------------------------

    /**
     * Obtain the Federation instance.
     *
     * @return the Federation instance
     */
    public Federation getFederation()
        {
        return f_federation;
        }

    /**
     * Obtain the name for the local Participant.
     *
     * @return the name for the local Participant
     */
    public String getLocalParticipantName()
        {
        return f_sLocalParticipant;
        }

    /**
     * Obtain the DestinationController for the specified participant.
     *
     * @param sParticipant the name of the participant
     *
     * @return the DestinationController instance
     */
    public DestinationController getController(String sParticipant)
        {
        // Returns null when no controller has been created yet for the name. Callers that need one
        // to exist use ensureController instead.
        return f_mapController.get(sParticipant);
        }

    /**
     * Return the collection of DestinationControllers.
     *
     * @return a collection of DestinationControllers
     */
    public Collection<DestinationController> getControllers()
        {
        // This is a live view of the concurrent map. Controllers added later by ensureController
        // show up in ongoing iterations, and nothing is copied.
        return f_mapController.values();
        }

    /**
     * Obtain the ConfigurableCacheFactory for this service.
     *
     * @return the ConfigurableCacheFactory
     */
    public ConfigurableCacheFactory getConfigurableCacheFactory()
        {
        // Resolved through the component on every call instead of using the cached
        // f_backMapManager; in practice both refer to the same manager.
        return getCacheService().getBackingMapManager().getCacheFactory();
        }

    /**
     * Obtain the cache service name.
     *
     * @return the cache service name
     */
    public String getCacheServiceName()
        {
        return f_cacheComponent.getServiceName();
        }

    /**
     * Obtain the FederatedCacheComponent instance for this
     * FederatedCacheControl instance.
     *
     * @return the cache service instance
     */
    public FederatedCacheComponent getCacheService()
        {
        return f_cacheComponent;
        }

    /**
     * Obtain the Federation BackingMapManager for this
     * FederatedCacheControl instance.
     *
     * @return the Federation BackingMapManager
     */
    public FederatedBackingMapManager getBackingMapManager()
        {
        return f_backMapManager;
        }

    public EnvelopeSequence getEnvelopeSequence()
        {
        return f_sequence;
        }

    /**
     * Obtain the JournalReplicationStatus instance.
     *
     * @return the JournalReplicationStatus instance
     */
    public JournalReplicationStatus getReplicationStatus()
        {
        return f_replicationStatus;
        }

    public Protocol getProtocol()
        {
        return f_protocol;
        }

    public MessageHandler getMessageHandler(String sParticipant)
        {
        // The handler is chosen by the participant's type, not its name. A participant with no
        // controller yet causes a NullPointerException, and an INTERCEPTOR participant only has a
        // handler once start() has registered one.
        return f_mapMessageHandler.get(getController(sParticipant).getParticipant().getType());
        }

    public EndPointManager getEndPointManager()
        {
        // The EndPointManager always comes from the CLUSTER handler, which the constructor
        // registers. The interceptor EventMessageHandler is built with this same manager in
        // start().
        return f_mapMessageHandler.get(Participant.Type.CLUSTER).getEndPointManager();
        }

    /**
     * Obtain the NamedCache instance for JournalRecordAck storage.
     *
     * @return the NamedCache instance for JournalRecordAck storage
     */
    public NamedCache getJournalRecordAckCache()
        {
        NamedCache cacheAck = m_cacheAck;
        // Resolved lazily and kept in a volatile field without a lock. Concurrent first calls may
        // each invoke getNamedCache, and whichever store happens last is the one kept.
        return cacheAck == null ? (m_cacheAck = getNamedCache(getAckCacheName())) : cacheAck;
        }

    /**
     * Obtain the NamedCache instance for JournalRecord storage.
     *
     * @return the NamedCache instance for JournalRecord storage
     */
    public NamedCache getJournalRecordCache()
        {
        NamedCache cacheJR = m_cacheJR;
        // Same lazy, lock-free memoization as the ack cache, using the journal cache name from the
        // backing map manager.
        return cacheJR == null ? (m_cacheJR = getNamedCache(getJournalCacheName())) : cacheJR;
        }

    /**
     * Obtain the NamedCache instance for Envelope storage.
     *
     * @return the NamedCache instance for Envelope storage
     */
    public NamedCache getEnvelopeCache()
        {
        NamedCache cacheEnv = m_cacheEnv;
        // Same lazy memoization for the envelope cache. onRecordsInsertedInPostCommit still checks
        // the result for null before invoking on it.
        return cacheEnv == null ? (m_cacheEnv = getNamedCache(getEnvelopeCacheName())) : cacheEnv;
        }

    /**
     * Return the last GC marker for the specified partition id.
     *
     * @param nPid the specified partition id
     *
     * @return the last GC marker for the specified partition id
     */
    public long getLastGC(int nPid)
        {
        // Delegates to the GC daemon. resetLastGC seeds this marker on partition arrival with the
        // lowest envelope id minus one.
        return f_gcDaemon.getLastGC(nPid);
        }

    /**
     * Obtain the FederatedServiceLoadBalancer for this FederatedCacheControl
     * instance.
     *
     * @return the FederatedServiceLoadBalancer
     */
    public FederatedServiceLoadBalancer getLoadBalancer()
        {
        return f_svcLoadBalancer;
        }

    /**
     * Obtain the partition version counter for the specified partition.
     *
     * @param nPid the partition id
     *
     * @return the partition version counter
     */
    public long getPartitionVersionCounter(int nPid)
        {
        return f_cacheComponent.getPartitionVersionCounter(nPid);
        }

    /**
     * This method decrements the local backlog counter for currently pending
     * Journal Records.
     *
     */
    public void decrementPendingRecordCount()
        {
        // Decrements the count of queued inbound ReplicateMessages, which onReplicateMessage
        // increments. Progress is bumped before the release attempt so that an onLocalBacklog call
        // racing with this one either finds the event already taken or sees a changed progress
        // value and releases the event itself.
        int cPendingRecords = f_pendingRecords.decrementAndGet();

        // increase progress to invalidate current backlogged cleared events in onLocalBacklog
        f_pendingProgress.incrementAndGet();
        releaseLocalBacklogEvent(cPendingRecords);
        }

    protected void releaseLocalBacklogEvent(int cPendingRecords)
        {
        // getAndSet(null) hands the held event to exactly one caller, so it is disposed at most
        // once even when several batches complete at the same time.
        Disposable disposable = f_backlogEvent.getAndSet(null);

        if (disposable != null)
            {
            JournalTrace.log("Excessive backlog of incoming replication has cleared after replication progress. " +
                             cPendingRecords + " records remain pending.", 9);

            disposable.dispose();
            }
        }

    /**
     * Return a verbose description of the current state of this FederatedCacheControl.
     *
     * @return a verbose description of the current state of this FederatedCacheControl
     */
    public String getVerboseState()
        {
        // Builds a multi-line dump of service, backlog, pending batches, target caches, sequence,
        // replication status, every controller and the endpoint manager, each separated by the
        // platform line separator.
        String        sLine = System.getProperty("line.separator");
        StringBuilder builder = new StringBuilder();

        builder.append("Service Name: ").append(f_cacheComponent.getServiceName()).append(sLine);
        // Reports backlogged whenever a local backlog event is currently held, meaning one has
        // been stored and not yet released.
        builder.append("Backlogged (applying to this service): ").append(f_backlogEvent.get() != null).append(sLine);
        builder.append("Pending batches: ").append(f_pendingRecords).append(sLine);
        builder.append("Target user caches: ").append(f_mapUserCache.keySet()).append(sLine).append(sLine);
        builder.append(f_sequence.getVerboseState()).append(sLine).append(sLine);
        builder.append(f_replicationStatus.getVerboseState()).append(sLine).append(sLine);

        for (DestinationController controller : f_mapController.values())
            {
            builder.append(controller.getVerboseState()).append(sLine);
            }

        builder.append(getEndPointManager().getVerboseState());

        return builder.toString();
        }

    // ---- lifecycle methods -----------------------------------------------

    /**
     * Start this FederatedCacheControl instance.
     */
    public synchronized void start()
        {
        // Idempotent: the synchronized method plus the m_fRunning flag make a second start() a
        // no-op until stop() runs.
        if (!m_fRunning)
            {
            // The task daemon starts first because ensureController and ensureOrigin queue MBean
            // registration on it, and those tasks only run once it is running.
            f_daemon.start();

            boolean fStorageEnabled = f_cacheComponent.isLocalStorageEnabled();

            // GC runs only on storage-enabled members, and not when the system property
            // federation.gc.disabled is set to true (Boolean.getBoolean reads a system property).
            if (fStorageEnabled && !Boolean.getBoolean("federation.gc.disabled"))
                {
                f_gcDaemon.start();
                }

            // initialize the participant state listener and preload it
            // with the initial state of each destination
            f_stateChangeListener.init();

            // The listener's state map is seeded with each destination's configured initial action
            // before any handler starts, so early state queries find an entry for every
            // destination.
            Map<String, StateChangeCommand> mapState = f_stateChangeListener.getParticipantStateMap();

            for (Participant participant : f_federation.getDestinations())
                {
                StateChangeCommand.Action    initialAction   = participant.getInitialAction();
                String                       participantName = participant.getName();

                // Every member records the initial action, but only storage members create
                // controllers below.
                mapState.put(participantName, new StateChangeCommand(initialAction));

                // Controllers exist only on storage-enabled members. A destination whose initial
                // action is not START gets that action applied at once, so it does not begin
                // replicating.
                if (fStorageEnabled) // storage nodes get their destination controller started
                    {
                    DestinationController controller = ensureController(participantName);
                    if (initialAction != StateChangeCommand.Action.START)
                        {
                        controller.changeState(new StateChangeCommand(initialAction));
                        }
                    }

                // ensure the EventMessageHandler for interceptor destinations
                if (participant.getType() == Participant.Type.INTERCEPTOR &&
                   !f_mapMessageHandler.containsKey(Participant.Type.INTERCEPTOR)) {
                // A single EventMessageHandler is created the first time an INTERCEPTOR
                // destination appears, and it shares the cluster handler's EndPointManager.
                f_mapMessageHandler.put(Participant.Type.INTERCEPTOR, new EventMessageHandler(this, getEndPointManager()));
                    }
                }

            // Handlers start only after the map is complete, so a lazily added interceptor handler
            // is started together with the cluster handler.
            for (MessageHandler handler : f_mapMessageHandler.values())
                {
                handler.start();
                }

            // periodically check the current interval of each origin
            f_daemon.executePeriodicTask(() ->
                {
                // Runs on the task daemon every 5000 milliseconds and lets each known origin roll
                // over its current statistics interval.
                for (Origin origin : f_mapOrigin.values())
                    {
                    origin.checkCurrentInterval();
                    }
                }, 5000);

            // The running flag is set last, so if any step above throws, a later start() attempts
            // the whole sequence again.
            m_fRunning = true;
            }
        }

    /**
     * Stop this FederatedCacheControl instance.
     */
    public synchronized void stop()
        {
        // Teardown mirrors start: daemon, controllers and their MBeans, message handlers, origin
        // MBeans, GC daemon, then the FederationManager MBean. The controller and origin maps are
        // not cleared, so a later start() reuses the existing instances.
        if (m_fRunning)
            {
            f_daemon.stop(false);

            for (DestinationController controller : f_mapController.values())
                {
                controller.shutdown();
                unregisterDestinationMBean(controller);
                }

            for (MessageHandler handler : f_mapMessageHandler.values())
                {
                handler.stop();
                }

            for (Origin origin : f_mapOrigin.values())
                {
                unregisterOriginMBean(origin);
                }

            f_gcDaemon.stop();
            unregisterFederationMgrMBean();

            m_fRunning = false;
            }
        }

    /**
     * Return the flag indicating whether the given Participant is a
     * destination participant.
     *
     * @param sParticipant the Participant name
     *
     * @return {@code true} if the given Participant name represents a
     *         destination participant; {@code false} otherwise
     */
    public boolean isDestination(String sParticipant)
        {
        // A null or empty name counts as a destination; any other name must be one of the
        // destinations configured at construction.
        return sParticipant == null || sParticipant.length() == 0 || f_setDestinations.contains(sParticipant);
        }

    /**
     * Return the local Participant's current destination state.
     *
     * @return the local Participant's current destination state
     */
    public Map<String, String> getLocalState()
        {
        // Builds a new map on every call, from participant name to the destination's current state
        // string, covering only controllers created so far.
        Map<String, String> map = new HashMap<>();

        for (DestinationController controller : f_mapController.values())
            {
            map.put(controller.getParticipant().getName(), controller.getDestination().getState());
            }

        return map;
        }

    /**
     * Return the current pending apply count
     * @return the count
     */
    public int getPendingApplyCount()
        {
        // Reads the same counter that onLocalBacklog checks for zero.
        return f_pendingRecords.get();
        }

    // ---- connection management methods -----------------------------------

    /**
     * Connect to the specified Participant.
     *
     * @param sParticipant the Participant name
     */
    public void connect(String sParticipant)
        {
        // dispatch CONNECTING event
        f_dispatcher.dispatchConnecting(sParticipant);

        // Connecting runs on the caller's thread and blocks for a cluster peer until a response
        // arrives or the connect timeout expires.
        EndPointManager manager = getEndPointManager();

        // Interceptor participants have no remote peer: a NULL_ENDPOINT is registered and selected
        // directly, and the only check is whether anything subscribes to REPLICATING events.
        if (getController(sParticipant).getParticipant().getType() == Participant.Type.INTERCEPTOR)
            {
            manager.registerEndPoint(sParticipant, EndPointManager.NULL_ENDPOINT,
                                     getProtocol().getCurrentVersion());
            manager.setEndPoint(sParticipant, EndPointManager.NULL_ENDPOINT);

            if (!f_dispatcher.isSubscribed(FederatedChangeEvent.Type.REPLICATING))
                {
                // Logged at level 2. The participant still counts as connected even though its
                // replicated changes have no consumer.
                CacheFactory.log("There is no interceptor registered for custom " +
                            "participant " + sParticipant, CacheFactory.LOG_WARN);
                }
            }
        else // cluster peer; need to send a ConnectRequest
            {
            // The factory id passed to createMessage produces the ConnectRequest this cast
            // expects.
            ConnectRequest request = (ConnectRequest) manager.getMessageFactory().createMessage(ConnectRequest.TYPE_ID);
            request.setCurrentVersion(f_protocol.getCurrentVersion());
            request.setSupportedVersion(f_protocol.getSupportedVersion());
            // The peer compares this cluster name on its side; the reply's cluster name is checked
            // against the participant name below.
            request.setClusterName(f_sClusterName);

            Participant participant = f_federation.findParticipant(sParticipant);
            long        cMillis     = participant.getConnectTimeoutMillis();
            // The guard interval covers both sending and waiting. For example, a connect timeout
            // of 30000 and a send timeout of 45000 give max(60000, 45000) = 60000.
            long        cGuardMillis = Math.max(cMillis * 2L, participant.getSendTimeoutMillis());

            // A non-positive guard interval skips the heartbeat entirely.
            if (cGuardMillis > 0L)
                {
                // give the send and response plenty of time
                GuardSupport.heartbeat(cGuardMillis);
                }

            // The handler is chosen by participant type, so a cluster participant always goes
            // through the bus handler here.
            Request.Status status = getMessageHandler(sParticipant).sendRequest(request, sParticipant);

            // reset the guard timeout for waiting on the response
            if (cMillis > 0L)
                {
                // Once the send returns, the guard is re-armed for twice the connect timeout to
                // cover the wait that follows.
                GuardSupport.heartbeat(cMillis * 2L);
                }

            Response response;
            try
                {
                // Waits at most the connect timeout. A timeout is rethrown with the participant
                // name while keeping the original exception as its cause.
                response = status.waitForResponse(cMillis);
                }
            catch (RequestTimeoutException e)
                {
                throw new RequestTimeoutException("Timeout while connecting to " + sParticipant, e);
                }

            assert response != null;

            // A failed response's result text becomes a ConnectException, converted to a runtime
            // exception, so connect() reports failure only by throwing.
            if (response.isFailure())
                {
                throw Base.ensureRuntimeException(new ConnectException(response.getResult().toString()));
                }

            ConnectRequest.Result result      = (ConnectRequest.Result) response.getResult();
            String                sCluster    = result.getClusterName();

            // The peer must report a cluster name equal to the configured participant name. A
            // mismatch fails the connect before any endpoint is registered.
            if (!sParticipant.equals(sCluster))
                {
                throw new IllegalStateException(String.format("Participant configured with name " +
                                                              "'%s' responded with Cluster name of '%s'",
                        sParticipant, sCluster));
                }

            String sService = result.getServiceName();
            // A peer that reports no service name is accepted; a peer that names a different
            // service is refused.
            if (sService != null && !sService.equals(getCacheServiceName()))
                {
                // if a service name is provided, it must match the service name
                // supplied by the local participant
                throw new IllegalStateException(String.format("Participant '%s' for service '%s' responded " +
                                                              "with service name of '%s'", sParticipant,
                        getCacheServiceName(), sService));
                }

            // The responding endpoint is taken from the response message itself, not from any
            // configured address.
            EndPoint endPoint = ((FederationMessage) response).getEndPoint();

            // store the queried Member value from the ConnectResult
            ensureController(sParticipant).getDestination().setMember(result.getMember());

            // The endpoint is registered with the protocol version from the connect result, after
            // the destination's member has been recorded.
            manager.registerEndPoint(sParticipant, endPoint,
                    result.getProtocolVersion());

            CacheFactory.log(String.format("%s at %s connected to Participant %s, Member=%s, with address %s",
                                                  getCacheServiceName(),
                                                  manager.getLocalEndPoint(),
                                                  sParticipant,
                                                  result.getMember(),
                                                  endPoint)
                           );
            }
        }

    /**
     * Disconnect from the specified Participant.
     *
     * @param sParticipant the Participant name
     */
    public void disconnect(String sParticipant)
        {
        // Disconnect goes through the handler for the participant's type; onRelease is the method
        // that handles endpoint release.
        getMessageHandler(sParticipant).disconnect(sParticipant);
        }

    /**
     * Send replication messages to the specified participant.
     *
     * @param sParticipant the target participant
     * @param nPid         the partition id
     * @param fSync        whether this is a sync; if so, no distribution filtering is applied
     * @param nEnd         the maximum id for this replication batch
     * @param iterator     an iterator of JournalRecords to send
     *
     * @return the number of JournalRecords submitted
     */
    public int send(String sParticipant, int nPid, boolean fSync, long nEnd, Iterator<Map.Entry<PartitionAwareLong, JournalRecord>> iterator)
        {
        // The batch is filtered and stamped for this participant first. Records whose entries are
        // all expired, vetoed or rejected never reach the message.
        ReplicateMessage     request   = instantiateReplicateMessage(sParticipant, fSync, iterator);
        PartitionAwareLong   last      = request.getLast();
        JournalReplicationStatus repStatus = getReplicationStatus();

        PartitionStreamId streamId  = request.getPartitionStreamId();
        int               cRecs     = request.getRecordCount();
        // A stream id is only set when at least one entry survived, so an empty batch is not sent,
        // the markers do not move, and 0 is returned.
        if (cRecs > 0 && streamId != null)
            {
            // The partition's outbound stream id is stored in the ack cache before the message
            // goes out; if storing fails the send still proceeds.
            ensureOutboundStreamId(nPid, streamId);

            if (fSync)
                {
                // SYNCING is dispatched only for sync batches, and only when at least one record
                // is being sent.
                dispatchFederatedPartitionEvent(FederatedPartitionEvent.Type.SYNCING, nPid, sParticipant);
                }

            // The handler returns the message length, which feeds the bandwidth and byte counters
            // below.
            long lMsgLen = getMessageHandler(sParticipant).sendMessage(request, sParticipant);

            JournalTrace.trace(JournalTrace.Event.REPLICATE_REQUEST_SENT, nPid, sParticipant,
                               () -> String.format("ids %d - %d", request.getFirst().getLong(), request.getLast().getLong()));

            // advance the processed and sent markers for this partition
            repStatus.advanceLastProcessed(sParticipant, nPid, nEnd);
            // The two markers differ. For example, an iterator covering ids 101-118 with nEnd 120
            // sets last-processed to 120, meaning the whole scanned range, and last-sent to 118,
            // the last record key iterated.
            repStatus.advanceLastSent(sParticipant, nPid, last.getLong());

            // update bandwidth metrics
            DestinationController destController = ensureController(sParticipant);
            // Bandwidth and byte counters use the message length; record and entry counts come
            // from the message after filtering.
            destController.getBandwidthControl().incrementCurrentUtilizedBandwidth(lMsgLen);
            destController.incrementBytesSentCount(lMsgLen);
            destController.incrementBytesSentSecs(lMsgLen) ;
            destController.incrementMsgsSentCount();
            destController.incrementMsgsSentSecs();

            destController.incrementJRecordsSentCount(cRecs);
            destController.incrementEntriesSentCount(request.getEntryCount());
            }
        else
            {
            // Reached when no record survived, or when records exist but no stream id was set; in
            // both cases nothing was sent.
            cRecs = 0;
            }

        return cRecs;
        }

    /**
     * Return whether the given cache name is a federated cache
     *
     * @param sCache the cache name
     * @return {@code true} if the given cache name is a federated cache
     */
    public boolean isFederated(String sCache)
        {
        // Membership in a plain set that only addFederatedCache fills.
        return f_setFederatedCaches.contains(sCache);
        }

    /**
     * Add a cache name to the set of federated cache names.
     *
     * @param sCache the name of the federated cache to add
     */
    protected void addFederatedCache(String sCache)
        {
        f_setFederatedCaches.add(sCache);
        }

    /**
     * Return the unwrapped, internal cache names for journaling,
     * envelopes, and ack cache names
     */
    public Set<String> getInternalCacheNames()
        {
        // Delegates to the backing map manager; appendInternalCacheStates lists these names in
        // sorted order.
        return f_backMapManager.getInternalCacheNames();
        }

    /**
     * Return the journal cache name.
     */
    public String getJournalCacheName()
        {
        return f_backMapManager.getJournalCacheName();
        }

    /**
     * Return the envelope cache name.
     *
     * @return the envelope cache name
     */
    public String getEnvelopeCacheName()
        {
        return f_backMapManager.getEnvelopeCacheName();
        }

    /**
     * Return the ack cache name.
     *
     * @return the ack cache name
     */
    public String getAckCacheName()
        {
        return f_backMapManager.getAckCacheName();
        }

    /**
     * Return the cache service dispatcher.
     *
     * @return the cache service dispatcher
     */
    public FederatedCacheServiceDispatcher getDispatcher()
        {
        return f_dispatcher;
        }

    public boolean isJournalEnabled(BinaryEntry binEntry)
        {
        // Journaling is needed only if the entry's cache has at least one target participant that
        // is not stopped. For example, targets {1,3} with {3} stopped leaves {1}, so the result is
        // true; with both stopped it is false.
        return !getActiveTargetParticipants(binEntry.getBackingMapContext().getCacheName()).isEmpty();
        }

    public boolean isFederationMgrRegistered()
        {
        // Set by registerFederationMgrMBean and cleared by unregisterFederationMgrMBean, and only
        // when a management registry exists.
        return m_fFedMgrRegistered;
        }

    public boolean isPartitionOwned(int nPid)
        {
        // Has a side effect: once this member is confirmed primary owner, the partition is dropped
        // from the arriving set. A partition marked in onPartitionArriving therefore stops
        // reporting as arriving after the first owned check.
        boolean fOwned = f_cacheComponent.isPrimaryOwner(nPid);
        if (fOwned && f_atomicPartsArriving.get().contains(nPid))
            {
            modifyPartitionsArrivedSet(nPid, false);
            }

        return fOwned;
        }

    public boolean isPartitionArriving(int nPid)
        {
        // True between onPartitionArriving and either the first isPartitionOwned check that finds
        // ownership or onPartitionDeparted.
        return f_atomicPartsArriving.get().contains(nPid);
        }

    public PartitionSet instantiatePartitionSet()
        {
        // An empty set sized to the service's partition count; notifyPending adds a single
        // partition to it.
        return new PartitionSet(getCacheService().getPartitionCount());
        }

    // ---- event dispatch methods ------------------------------------------

    /**
     * Create a ContinuationProcessor for EntryProcessor submission
     *
     * @param processor      the EntryProcessor
     * @param nPid           the partition id
     * @param continuation   the completion handler
     * @param continuationFail    the exception handler
     *
     * @return the ContinuationProcessor instance
     */
    public ContinuationProcessor instantiateProcessor(InvocableMap.EntryProcessor processor,
                                                      int nPid, Continuation continuation, Continuation continuationFail)
        {
        // The partition id is passed to AsynchronousProcessor as its unit-order id, and zero is
        // disallowed. Any id below 1 is raised to 1, so partition 0 shares its ordering with
        // partition 1.
        return new ContinuationProcessor(processor, Math.max(nPid, 1), continuation, continuationFail);
        }

    /**
     * Dispatch the specified partition event to any subscribers.
     *
     * @param type          the event type
     * @param nPid          the associated partition id
     * @param sParticipant  the associated participant
     */
    public void dispatchFederatedPartitionEvent(FederatedPartitionEvent.Type type, int nPid, String sParticipant)
        {
        // Checking the subscription first means no dispatch happens for event types without a
        // subscriber.
        if (f_dispatcher.isSubscribed(type))
            {
            f_dispatcher.dispatchFederatedPartitionEvent(type, nPid, sParticipant, getLocalParticipantName());
            }
        }

    /**
     * Ensure that a NamedCache instance is cached for the specified cache name.
     *
     * @param sCache the cache name
     */
    public void ensureUserCache(String sCache)
        {
        // Fast path without locking; most calls find the cache already present.
        NamedCache cache = f_mapUserCache.get(sCache);

        if (cache == null)
            {
            // compute on the ConcurrentHashMap is atomic per key, so concurrent first callers
            // create at most one typed cache, without type checking and with the component's class
            // loader.
            f_mapUserCache.compute(sCache, (key, value) -> value == null
                    ? f_backMapManager.getCacheFactory().ensureTypedCache(sCache, f_cacheComponent.getContextClassLoader(),
                                                                     TypeAssertion.withoutTypeChecking())
                    : value);
            }
        }

    /**
     * Discard the NamedCache instance for the specified cache name.
     *
     * @param sCache the cache name
     */
    public void resetUserCache(String sCache)
        {
        // The next ensureUserCache for this name obtains a fresh NamedCache.
        f_mapUserCache.remove(sCache);
        }

    /**
     * Dispatch receipt of the given ReplicateMessage.
     *
     * @param request        the ReplicateMessage
     * @param continuation   the completion handler
     */
    public void onReplicateMessage(ReplicateMessage request, Continuation<Message> continuation)
        {
        // The source name comes from the message. It is only trusted after
        // validateReplicateMessage checks it against the endpoint that sent the message.
        String sSrcParticipant = request.getParticipantName();

        try
            {
            // Any RuntimeException from validation turns into a REJECTED ack and an early return.
            // A rejected message is never counted as pending and never queued.
            validateReplicateMessage(request, sSrcParticipant);
            }
        catch (RuntimeException e)
            {
            rejectReplicateMessage(request, continuation, e);
            return;
            }

        // A message is attributed to the partition of its first id; that partition is used for
        // tracing and for the handler.
        int                    nPid       = request.getFirst().getPartitionId();

        JournalTrace.trace(JournalTrace.Event.REPLICATE_REQUEST_RECEIVED, nPid, sSrcParticipant,
                           () -> String.format("ids %d - %d", request.getFirst().getLong(), request.getLast().getLong()));

        // The handler receives the continuation, so the sender's reply is produced after the
        // daemon has processed the records.
        ReplicateMessageHandler handler = new ReplicateMessageHandler(this, request, continuation, nPid, sSrcParticipant);

        // Counted before queuing, so onLocalBacklog sees the batch as pending while it waits on
        // the daemon; decrementPendingRecordCount lowers the count again.
        f_pendingRecords.incrementAndGet();


        // All inbound batches share one TaskDaemon, so they are applied one at a time in arrival
        // order.
        f_daemon.executeTask(handler);
        }

    protected void validateReplicateMessage(ReplicateMessage request,
                                            String sSrcParticipant)
        {
        // A null name means the sending endpoint could not be matched to any participant.
        if (sSrcParticipant == null)
            {
            throw new RequestPolicyException("Rejecting ReplicateMessage from an unknown federation endpoint");
            }

        Participant participant = f_federation.findParticipant(sSrcParticipant);
        // Only configured CLUSTER participants may replicate into this service; an INTERCEPTOR or
        // unknown name is refused.
        if (participant == null || participant.getType() != Participant.Type.CLUSTER)
            {
            throw new RequestPolicyException(String.format("Rejecting ReplicateMessage from unconfigured federation " +
                                                           "participant '%s'", sSrcParticipant));
            }

        EndPoint endPoint = request.getEndPoint();
        // The endpoint must map back to the very same participant name, so a message that names
        // one participant but arrives from another participant's endpoint is refused.
        if (endPoint == null || !sSrcParticipant.equals(getEndPointManager().getParticipantName(endPoint)))
            {
            throw new RequestPolicyException(String.format("Rejecting ReplicateMessage from endpoint %s for " +
                                                           "participant '%s'", endPoint, sSrcParticipant));
            }

        // Range and records must all be present. rejectReplicateMessage only copies the range when
        // both first and last exist.
        if (request.getFirst() == null || request.getLast() == null || request.getRecords() == null)
            {
            throw new RequestPolicyException(String.format("Rejecting malformed ReplicateMessage from participant " +
                                                           "'%s'", sSrcParticipant));
            }

        for (Map.Entry<PartitionAwareLong, JournalRecord> recordEntry : request.getRecords())
            {
            // One null record entry or null record rejects the whole message. Nothing is applied
            // partially, because validation finishes before any handler is queued.
            JournalRecord record = recordEntry == null ? null : recordEntry.getValue();
            if (record == null)
                {
                throw new RequestPolicyException(String.format("Rejecting ReplicateMessage from participant '%s' with" +
                                                               " an empty journal record", sSrcParticipant));
                }

            for (JournalRecordEntry entry : record.getEntrySet())
                {
                String sCache = entry.getDestCacheName();
                // A null or whitespace-only destination cache is rejected before the metadata
                // lookup.
                if (sCache == null || sCache.trim().isEmpty())
                    {
                    throw new RequestPolicyException(String.format("Rejecting ReplicateMessage from participant '%s' " +
                                                                   "with an empty destination cache",
                            sSrcParticipant));
                    }

                // The destination cache must have metadata for the source participant that lists
                // it as a sender. For example, a cache configured to receive only from A rejects a
                // record coming from B.
                FederatedCacheMetadata.ParticipantMetadata metadata =
                        f_backMapManager.findParticipantMetadata(sCache, sSrcParticipant);
                if (metadata == null || !metadata.isSender(sSrcParticipant))
                    {
                    throw new RequestPolicyException(String.format("Rejecting ReplicateMessage from participant '%s' " +
                                                                   "for unconfigured destination cache '%s'",
                            sSrcParticipant, sCache));
                    }
                }
            }
        }

    protected void rejectReplicateMessage(ReplicateMessage request,
                                          Continuation<Message> continuation,
                                          RuntimeException e)
        {
        // Logged as a warning with only the exception message, without a stack trace.
        Logger.warn("Rejected federation ReplicateMessage: " + e.getMessage());

        try
            {
            // The ack is built from the message factory bound to the request's endpoint, so it
            // uses the protocol registered for that peer.
            ReplicateAckMessage response = (ReplicateAckMessage)
                    getEndPointManager().getMessageFactory(request.getEndPoint()).createMessage(ReplicateAckMessage.TYPE_ID);

            // Malformed requests with no range still get a REJECTED ack, just without the id range
            // copied from the request.
            if (request.getFirst() != null && request.getLast() != null)
                {
                response.applyReplicateRequest(request);
                }

            response.setAction(ReplicateAckMessage.Action.REJECTED);
            response.setError(e);

            // Completing the continuation is what delivers the rejection to the sender.
            continuation.proceed(response);
            }
        catch (Exception ex)
            {
            // If the ack cannot be built, the continuation still completes with null, so the
            // caller is never left waiting.
            Logger.warn("Unable to send rejected ReplicateMessage response", ex);
            continuation.proceed(null);
            }
        }

    /**
     * Dispatch receipt of the given ReplicateAckMessage.
     *
     * @param response       the ReplicateAckMessage
     * @param continuation   the completion handler
     */
    public void onReplicateAckMessage(ReplicateAckMessage response, Continuation continuation)
        {
        // The ack is acknowledged at once and handled later on the daemon, so processing is never
        // done on the thread that delivered the ack.
        continuation.proceed(null);
        ReplicateAckMessageHandler handler = new ReplicateAckMessageHandler(this, response);

        // Ack handling shares the daemon with inbound batches, so it is ordered with them.
        f_daemon.executeTask(handler);
        }

    /**
     * Dispatch receipt of the given ConnectRequest.
     *
     * @param request        the ConnectRequest
     * @param continuation   the completion handler
     */
    public void onConnectRequest(ConnectRequest request, Continuation<Message> continuation)
        {
        // Logged at level 3 with the requesting cluster, member and endpoint before any validation
        // happens.
        CacheFactory.log(String.format("%s at %s received a ConnectRequest from Participant %s, Member=%s, with address %s",
                                          getCacheServiceName(),
                                          getEndPointManager().getLocalEndPoint(),
                                          request.getClusterName(),
                                          request.getMember(),
                                          request.getEndPoint()),
                         3
                        );

        // The handler gets the protocol and endpoint manager directly and answers through the
        // continuation from the daemon thread.
        f_daemon.executeTask(new ConnectRequestHandler(request, continuation, getProtocol(), getEndPointManager()));
        }

    /**
     * Dispatch notification of clean disconnect.
     *
     * @param sParticipant   the Participant name
     */
    public void onDisconnect(String sParticipant)
        {
        // A clean disconnect is only logged; endpoint teardown and the DISCONNECTED event happen
        // in onRelease.
        JournalTrace.log(String.format("%s disconnected from Participant %s ",
                                          getCacheServiceName(),sParticipant),
                         3);
        }

     /**
     * Dispatch notification of EndPoint release.
     *
      * @param sParticipant             the Participant name
      * @param fIsDestinationEndPoint   {@code true} iff the EndPoint was acting
      *                                 as a destination
      * @param endPoint                 the released EndPoint
     */
    public void onRelease(String sParticipant, boolean fIsDestinationEndPoint, EndPoint endPoint)
        {
        // A release always dispatches DISCONNECTED, even when the endpoint was only acting for an
        // origin.
        JournalTrace.log(String.format("participant %s released ", sParticipant), 9);

        // dispatch DISCONNECTED event
        f_dispatcher.dispatchDisconnected(sParticipant);

        // Only an endpoint used as a destination reaches its controller, and a missing controller
        // is not created here.
        if (fIsDestinationEndPoint)
            {
            DestinationController controller = f_mapController.get(sParticipant);
            if (controller != null)
                {
                controller.onEndpointDisconnected();
                }
            }

        // Origins are checked independently, so one release can affect both a destination and an
        // origin with the same name.
        Origin origin = f_mapOrigin.get(sParticipant);
        if (origin != null)
            {
            origin.removeMember(endPoint);
            }
        }

    /**
     * Handle FederatedCacheServiceEvent.LOCAL_BACKLOG_EXCESSIVE
     *
     * @param event the indicating event instance
     */
    public void onLocalBacklog(Disposable event)
        {
        // Start by notifying subscribers of the backlog
        f_dispatcher.dispatchBacklogExcessive(f_sLocalParticipant);

        // Progress and count are sampled before the event is stored, so the recheck below can
        // detect batches that finished in between.
        long lProgress = f_pendingProgress.get();
        int  cPendingRecords = f_pendingRecords.get();

        JournalTrace.log("Excessive backlog of incoming replication detected. " +
                         cPendingRecords + " records are pending replication.", 9);

        // With no batches pending there is nothing to wait for, so the event is disposed at once
        // and never stored.
        if (cPendingRecords == 0)
            {
            // early exit; if there are no active batches, there's no current point in processing
            // the notification any further
            event.dispose();
            }
        else
            {
            // pending records remain
            event = f_backlogEvent.getAndSet(event); // update the checked out event
            // Storing replaces any previously held event, and that previous event is disposed, so
            // at most one event is held at a time.
            if (event != null)
                {
                event.dispose();
                }

            // Re-reads after the store. For example, a progress sample of 7 that becomes 8 because
            // a batch completed means decrementPendingRecordCount may have run before the event
            // was stored, so the event is released here.
            int cPendingCurrent = f_pendingRecords.get();

            // Releasing also happens when the count has dropped to zero since the first read.
            if (cPendingCurrent == 0 || f_pendingProgress.get() != lProgress)
                {
                // progress has already been made or all batches have been processed,
                // release the event
                releaseLocalBacklogEvent(cPendingCurrent);
                }
            }
        }

    /**
     * Notify the control that a backlog event has occurred.
     *
     * @param sParticipant the destination that has a growing backlog
     */
    public void onBacklogExcessive(String sParticipant)
        {
        // notify subscribers of the backlog
        JournalTrace.log("BACKLOG_EXCESSIVE from participant " + sParticipant, 9);

        // Subscribers are notified before the controller, and a controller is created if none
        // exists yet.
        f_dispatcher.dispatchBacklogExcessive(sParticipant);
        // The controller reacts to its own destination's backlog, separately from the local
        // inbound backlog that onLocalBacklog tracks.
        ensureController(sParticipant).onBacklogExcessive();
        }

    /**
     * Notify the control that backlogs have cleared.
     *
     * @param sParticipant the destination whose backlog has cleared
     */
    public void onBacklogNormal(String sParticipant)
        {
        // Mirrors onBacklogExcessive: dispatch first, then the controller, created if needed.
        f_dispatcher.dispatchBacklogNormal(sParticipant);
        ensureController(sParticipant).onBacklogNormal();
        }

    /**
     * Handle a local participant state of stopped.
     *
     * @param sParticipant the destination participant name
     */
    public void onStopped(String sParticipant)
        {
        // The participant's id is its bit index in the stopped set. An unknown name fails here
        // with a NullPointerException.
        int           nId = f_federation.findParticipant(sParticipant).getId();
        BitSet        setCurrent, setNew;
        // Copy-on-write with compare-and-set: each attempt builds a new BitSet, so readers such as
        // getActiveTargetParticipants never see a set being modified; a concurrent change forces a
        // retry.
        do
            {
            setCurrent = f_stoppedDestinations.get();
            setNew     = new BitSet();
            setNew.or(setCurrent);
            setNew.set(nId);
            }
        while (!f_stoppedDestinations.compareAndSet(setCurrent, setNew));

        // When the orphan sweep is enabled and every destination is stopped, a fresh latch is
        // installed. For example, three destinations with bits {0,2,5} set gives cardinality 3,
        // and resuming then blocks in waitForGC until notifyGCCompleted.
        if (f_gcDaemon.isOrphanSweepEnabled() && setNew.cardinality() == f_setDestinations.size())
            {
            // all destinations are stopped; resuming waits for the full GC
            m_gcWaitLatch = new CountDownLatch(1);
            }
        }

    /**
     * Handle a local participant state of resuming.
     *
     * @param sParticipant the destination participant name
     */
    public void onResuming(String sParticipant)
        {
        // wait (if necessary) for full GC to complete
        waitForGC();
        // waitForGC runs before the bit is cleared, so a resume after a full stop stays stopped,
        // from the journal's point of view, until GC completes.
        int           nId = f_federation.findParticipant(sParticipant).getId();
        // Same compare-and-set copy loop as onStopped, clearing the bit instead of setting it.
        BitSet        setCurrent, setNew;
        do
            {
            setCurrent = f_stoppedDestinations.get();
            setNew     = new BitSet();
            setNew.or(setCurrent);
            setNew.clear(nId);
            }
        while (!f_stoppedDestinations.compareAndSet(setCurrent, setNew));
        }

    /**
     * Handle a local partition departure.
     *
     * @param nPid the depart partition identifier
     */
    public void onPartitionDeparted(int nPid)
        {
        // The GC daemon learns of the departure first, then controllers drop per-partition work,
        // then local sequence and status state is cleared.
        f_gcDaemon.notifyDepartedPartition(nPid);

        for (DestinationController controller : getControllers())
            {
            // Pending notices and replicate-all progress for the partition are discarded on every
            // controller.
            controller.removePending(nPid);
            controller.resetReplicateAll(nPid);
            }

        // clearPartition resets both the envelope sequence and replication status for the
        // partition.
        clearPartition(nPid);

        // remove the partition from the newly arrived partition set
        modifyPartitionsArrivedSet(nPid, false);
        }

    /**
     * Handle a partition assignment; the partition arrives without any
     * transferred or recovered records.
     *
     * @param nPid the arrived partition identifier
     */
    public void onPartitionAssigned(int nPid)
        {
        // A freshly assigned partition carries no records, so it takes the transfer path with
        // empty sets: no sync requests, no journal scan, no notifyPending.
        onPartitionArriving(nPid,
                Collections.emptySet(), // journaling records
                Collections.emptySet(), // envelope records
                Collections.emptySet(), // ack records
                false);
        }

    /**
     * Handle a local partition arrival.
     *
     * @param nPid      the arrived partition identifier
     * @param setJournal the recovered or transferred pending journal records
     * @param setEnv     the recovered or transferred envelope records
     * @param setAck     the recovered or transferred ack records
     * @param fRecovery  {@code true} if recovered
     */
    public void onPartitionArriving(int nPid,
                                    Set<BinaryEntry> setJournal,
                                    Set<BinaryEntry> setEnv,
                                    Set<BinaryEntry> setAck,
                                    boolean         fRecovery)
        {
        // Order matters: the partition is marked arriving and its old metadata cleared before
        // sequence, status and GC markers are rebuilt from the supplied records.
        JournalReplicationStatus repStatus = getReplicationStatus();

        // The GC daemon is told about the incoming partition before its last-GC marker is reset
        // further down.
        f_gcDaemon.notifyIncomingPartition(nPid);

        // mark partition newly arrived
        modifyPartitionsArrivedSet(nPid, true);

        // clear partition metadata
        clearPartition(nPid);

        // Scan Envelope
        long   nMinEnvId = -1L;
        // -1 marks no envelope seen yet. The next id defaults to 1 when the partition's counter
        // entry is absent.
        long   nMaxEnvId = -1L;
        long   nNextEnvId = 1L;
        // Sorted by key, so notifyPending receives envelope keys in id order.
        TreeMap<PartitionAwareLong, Binary> mapEnv = new TreeMap<>();

        for (BinaryEntry binEntry : setEnv)
            {
            Object oKey = binEntry.getKey();

            // Envelope entries have PartitionAwareLong keys; a SimplePartitionKey entry holds the
            // partition's next-id counter instead.
            if (oKey instanceof PartitionAwareLong)
                {
                PartitionAwareLong paKey = (PartitionAwareLong) oKey;
                long nId = paKey.getLong();

                // Tracks the lowest and highest envelope id among the transferred or recovered
                // envelopes.
                if (nMinEnvId == -1 || nId < nMinEnvId)
                    {
                    nMinEnvId = nId;
                    }

                if (nId > nMaxEnvId)
                    {
                    nMaxEnvId = nId;
                    }

                Object oValue = binEntry.getValue();

                // Sync requests register their single participant as the destination of the
                // envelope's value, which is a journal key. Recovered partitions skip this.
                if (SyncRequest.isSyncRequest(oValue) && !fRecovery)
                    {
                    String sParticipant = ((SyncRequest) oValue).getParticipant();

                    addDestinationsForJRKey(binEntry.getBinaryValue(), Collections.singleton(sParticipant));
                    }

                // The binary value of an envelope is the journal record key; notifyPending later
                // looks destinations up by it.
                mapEnv.put(paKey, binEntry.getBinaryValue());
                }
            else if (oKey instanceof SimplePartitionKey)
                {
                // The counter value is cast to Long and would fail for any other type.
                nNextEnvId = (Long) binEntry.getValue();
                }
            }

        // Both bounds fall back on the next-id counter. Envelopes 10-14 with next 15 give min 9
        // and max 14; no envelopes with next 15 give 14 and 14; nothing at all gives 0 and 0.
        nMinEnvId = nMinEnvId == -1 ? nNextEnvId - 1 : nMinEnvId - 1;
        nMaxEnvId = nMaxEnvId == -1 ? nNextEnvId - 1 : nMaxEnvId;

        // Recovery starts the sequence at the highest envelope id, while transfer starts just
        // below the lowest. With envelopes 10-14, recovery starts at 14 and transfer at 9, so
        // transferred envelopes 10-14 still count as unacknowledged.
        long nInitialId = fRecovery ? nMaxEnvId : nMinEnvId;
        // The trace text is built eagerly, even when tracing is off, because str is formatted
        // before trace() receives the lambda.
        String str = String.format("envelope low=%d, high=%d, next=%d, envelope size=%d, journal size: %d, ack size: %d, recovered=%s",
                    nMinEnvId, nMaxEnvId, nNextEnvId, setEnv.size(), setJournal.size(), setAck.size(), fRecovery);
        JournalTrace.trace(JournalTrace.Event.PARTITION_ARRIVED, nPid, null, () -> str);

        // make sure the sequence generator is fully synchronized
        getEnvelopeSequence().advanceLatestCommitted(nPid, nMaxEnvId);

        // set the initial id to recover ids
        getEnvelopeSequence().setInitialEnvelopeId(nPid, nInitialId);

        // initialize the rep stats for this partition
        repStatus.initializePartitionTracker(nPid, nInitialId);

        // Recover PartitionStreamIds; only the first outbound value is used
        PartitionStreamId outboundStreamId = null;

        // Only the first outbound ack entry is used. A transferred partition bumps that id's
        // secondary part so the new owner continues a distinct stream.
        for (BinaryEntry binEntry : setAck)
            {
            AckKey key = (AckKey) binEntry.getKey();

            if (key.isOutbound())
                {
                outboundStreamId = (PartitionStreamId) binEntry.getValue();

                if (!fRecovery)
                    {
                    // a transferred partition continues with a new secondary id
                    outboundStreamId.incrSecondaryId();
                    }

                // only one outbound stream id per partition id
                break;
                }
            }

        // Recovery always discards the recovered outbound id, and a partition without one gets a
        // fresh reset id as well.
        if (outboundStreamId == null || fRecovery)
            {
            // create a new stream id without any entries
            outboundStreamId = new PartitionStreamId().reset();
            }

        // track the outbound stream id for this partition
        repStatus.setPartitionStreamId(nPid, outboundStreamId);

        // The stream id is stored in the ack cache on the daemon, not on the thread handling the
        // partition event.
        final PartitionStreamId partStreamId = outboundStreamId;
        f_daemon.executeTask(() -> ensureOutboundStreamId(nPid, partStreamId));

        // reset the last gc marker for this partition
        f_gcDaemon.resetLastGC(nPid, nMinEnvId);

        // journal records are not scanned for recovered partitions
        if (fRecovery)
            {
            // Recovered partitions return before the journal scan and notifyPending, so their
            // envelopes are not announced to destinations.
            return;
            }

        // Scan Journal keys
        Binary[] aBinaries        = null;
        Binary   binSegmentedKey  = null;
        Binary   binJRKey         = null;
        int      i                = 0;

        for (BinaryEntry binEntry : setJournal)
            {
            JournalRecord jrnlRecord;
            BackingMapManagerContext ctx = f_backMapManager.getContext();
            Object jrnlKey = binEntry.getKey();

            // segmented binary?
            if (jrnlKey instanceof JournalRecord.SegmentedKey)
                {
                // i counts the segmented entries seen since the last join; the join happens when it
                // equals the segment count.
                i++;

                JournalRecord.SegmentedKey segmentedKey = (JournalRecord.SegmentedKey) jrnlKey;

                if (aBinaries == null)
                    {
                    // The array is sized from the first segmented key of each record.
                    aBinaries = new Binary[segmentedKey.getSegmentCount()];
                    }

                // The key of segment 0 becomes the key the whole record is registered under.
                if ((segmentedKey.getSegmentId()) == 0)
                    {
                    binSegmentedKey = binEntry.getBinaryKey();
                    }

                JournalRecord jr = materializeJournalRecordForReplay(binEntry);
                // Each segment deserializes to a record with a single entry whose binary value is
                // one slice. The slice is placed by segment id, so arrival order within the record
                // does not matter.
                aBinaries[segmentedKey.getSegmentId()] = jr.getEntrySet().iterator().next().getBinaryValue();

                // Joining is deferred until every segment is present. For example, with three
                // segments the first two iterations only fill the array and the third joins all
                // three.
                if (i != segmentedKey.getSegmentCount())
                    {
                    // collect the segments before attempting to join the
                    // binaries as it is an expensive operation
                    continue;
                    }

                // join the segmented binaries into a journal record
                Binary binValue = Binary.join(aBinaries);
                aBinaries = null;
                i         = 0;

                // The joined binary is converted with the journal cache's value converter from the
                // entry's own context.
                jrnlRecord = JournalRecordHelper.fromInternalJournalRecord(binValue,
                        binEntry.getContext().getBackingMapContext(getJournalCacheName()).getManagerContext()
                                .getValueFromInternalConverter());

                binJRKey = binSegmentedKey;
                }
            else
                {
                // An unsegmented entry is its own record and key.
                jrnlRecord = materializeJournalRecordForReplay(binEntry);
                binJRKey   = binEntry.getBinaryKey();
                }

            // filter destinations for entries in the JR
            Set<JournalRecordEntry> setJREntries = jrnlRecord.getEntrySet();
            // Destinations are gathered as a union across all entries of the record.
            Set<String>             setDst       = new HashSet<>();

            for (JournalRecordEntry jrEntry : setJREntries)
                {
                // The context is switched to this member's before filtering, since the filter
                // evaluates each entry against it.
                jrEntry.setContext(ctx);

                setDst.addAll(f_journalFilter.evaluate(jrEntry));
                }

            // Records with no destination are not registered, so notifyPending treats every
            // destination as skipped for their envelopes.
            if (!setDst.isEmpty())
                {
                addDestinationsForJRKey(binJRKey, setDst);
                }
            }

        // Only envelopes collected above are announced. The journal keys registered in this scan
        // are consumed when notifyPending removes them by envelope value.
        if (!mapEnv.isEmpty())
            {
            // notify destinations of the local state change
            notifyPending(nPid, mapEnv.keySet(), new ArrayList<>(mapEnv.values()));
            }
        }

    /**
     * Handle a local partition recovery.
     *
     * @param nPid          the recover partition identifier
     * @param fRecovery     {@code true} if recovered
     */
    public void onPartitionRecovered(int nPid, boolean fRecovery)
        {
        // Loads all journal, envelope and ack entries of the partition from the component and
        // replays them through onPartitionArriving with the given flag.
        onPartitionArriving(nPid,
                f_cacheComponent.getAll(nPid, getJournalCacheName()),
                f_cacheComponent.getAll(nPid, getEnvelopeCacheName()),
                f_cacheComponent.getAll(nPid, getAckCacheName()),
                fRecovery);
        }

    /**
     * Package-level static helper, also used by the segment loop in onPartitionArriving.
     */
    static JournalRecord materializeJournalRecordForReplay(final BinaryEntry binEntry)
        {
        // deserialize the JournalRecord in the federation serialization role
        try (SerializationRole.Scope ignored = SerializationRole.setAndClose(SerializationRole.FEDERATION))
            {
            // The FEDERATION serialization role is active only for this getValue call;
            // try-with-resources restores the previous role even when deserialization throws.
            return (JournalRecord) binEntry.getValue();
            }
        }

    /**
     * Handle the insertion of a Envelope cache record.
     *
     * @param setBinEntry the inserted cache entry
     */
    public void onEnvelopeCacheRecordInserted(Set<BinaryEntry> setBinEntry)
        {
        // Entries whose key is not a PartitionAwareLong, such as the next-id counter, are ignored.
        for (BinaryEntry binEntry : setBinEntry)
            {
            Object oKey = binEntry.getKey();

            if (oKey instanceof PartitionAwareLong)
                {
                PartitionAwareLong keyEnv = (PartitionAwareLong) oKey;
                // The envelope's value is the journal record key it points to.
                Binary             binJRKey   = binEntry.getBinaryValue();
                int                nPid       = keyEnv.getPartitionId();
                Object             oValue     = binEntry.getValue();

                // A sync request names its single target participant, registered before
                // notifyPending consumes the registration.
                if (SyncRequest.isSyncRequest(oValue))
                    {
                    // Registered under the envelope's journal key, exactly as in
                    // onPartitionArriving.
                    String sParticipant = ((SyncRequest) oValue).getParticipant();

                    addDestinationsForJRKey(binJRKey, Collections.singleton(sParticipant));
                    }

                // make sure the id sequence is fully synchronized
                getEnvelopeSequence().advanceLatestCommitted(nPid, keyEnv.getLong());

                // notify destinations of the local state change
                notifyPending(nPid, Collections.singleton(keyEnv),
                        Collections.singletonList(binJRKey));
                }
            }
        }

    /**
     * Iff the current data host needs to make an unsolicited change to the
     * journal destination metadata, this method applies those updates
     *
     * @param colOOBEntry the entries inserted in post-commit
     */
    public void onRecordsInsertedInPostCommit(Collection<BinaryEntry> colOOBEntry)
        {
        // Inserted entries are grouped by partition so that each partition gets a single
        // invocation.
        Map<Integer, Set<UnsolicitedEntryAddProcessor.EntryHolder>> map = new HashMap<>();
        for (BinaryEntry binEntry : colOOBEntry)
            {
            UnsolicitedEntryAddProcessor.EntryHolder holder =
                    new UnsolicitedEntryAddProcessor.EntryHolder(binEntry);

            int nPid = holder.getPartition();
            // Each partition's set is created on first use and holds every holder for that
            // partition.
            Set<UnsolicitedEntryAddProcessor.EntryHolder> setEntry = map.get(nPid);
            if (setEntry == null)
                {
                map.put(nPid, setEntry = new HashSet<>());
                }

            setEntry.add(holder);
            }

        // With no envelope cache, the grouped entries are dropped without any call.
        NamedCache cacheEnv = getEnvelopeCache();
        if (cacheEnv != null)
            {
            for (Map.Entry<Integer, Set<UnsolicitedEntryAddProcessor.EntryHolder>> mapEntry : map.entrySet())
                {
                int nPid = mapEntry.getKey();
                // Invoking on PartitionAwareLong(nPid, 0) sends the processor to the envelope
                // cache key for that partition, and the ContinuationProcessor orders it by
                // partition id. There is no success continuation; failures are only logged at
                // level 1 with the stack trace.
                cacheEnv.invoke(new PartitionAwareLong(nPid, 0),
                        instantiateProcessor(
                                new UnsolicitedEntryAddProcessor(mapEntry.getValue()),
                                nPid, null, new Continuation<Throwable>()
                        {
                        @Override public void proceed(Throwable t)
                            {
                            CacheFactory.log(Base.printStackTrace(t), CacheFactory.LOG_ERR);
                            }
                        }));
                }
            }
        }

    /**
     * Register a set of Participant destination names with a JournalRecord.
     *
     * @param binKey        the JournalRecord key
     * @param setDestinations  the destination set to add
     */
    public void addDestinationsForJRKey(Binary binKey, Set<String> setDestinations)
        {
        // the destinations are consumed by notifyPending
        f_mapJournalDestinations.put(binKey, setDestinations);
        }

    /**
     * Return the JournalRecordEntryFilter.
     *
     * @return the JournalRecordEntryFilter
     */
    public JournalRecordEntryFilter getJournalRecordFilter()
        {
        return f_journalFilter;
        }

    /**
     * Called by the {@link JournalRecordGCDaemon} to notify the control when
     * a full garbage collection cycle has completed.
     */
    public void notifyGCCompleted()
        {
        // The volatile latch is read once, so a concurrent waitForGC that clears it cannot cause a
        // NullPointerException here.
        CountDownLatch latch = m_gcWaitLatch;

        if (latch != null)
            {
            if (JournalTrace.isEnabled())
                {
                JournalTrace.log("Received notification that full GC is complete", 7);
                }

            // Counting down releases every thread blocked in waitForGC. The latch itself stays set
            // until one of those threads clears it.
            latch.countDown();
            }
        }

    /**
     * Register the {@link FederationManager} mBean.
     */
    public void registerFederationMgrMBean()
        {
        // Without a management registry this is a no-op and the registered flag stays false.
        Registry registry = getCacheService().getCluster().getManagement();

        if (registry != null)
            {
            // The name is expanded to a global name before registration, and
            // unregisterFederationMgrMBean expands it the same way.
            registry.register(registry.ensureGlobalName(makeFederationMgrMBeanName()), f_federationMgr);
            m_fFedMgrRegistered = true;
            }
        }

    /**
     * Wait for all current garbage to be collected after all
     * {@link Participant}s were stopped.
     */
    protected void waitForGC()
        {
        // Without a latch, that is unless onStopped saw every destination stopped, this returns at
        // once.
        CountDownLatch latch = m_gcWaitLatch;
        if (latch != null)
            {
            try
                {
                if (JournalTrace.isEnabled())
                    {
                    JournalTrace.log("All participants stopped.  Waiting for full GC of journal to " +
                            "complete", 7);
                    }

                // Waits with no timeout until notifyGCCompleted counts down, then drops the latch
                // so later resumes do not wait.
                latch.await();

                // no longer necessary
                m_gcWaitLatch = null;
                }
            catch (InterruptedException e)
                {
                // by throwing an exception here, we allow the thread attempting
                // the resume to decide how to proceed
                String sMsg = "Interrupted waiting for full federation journal GC to complete " +
                              "after all participants were stopped. Continuing operation.";
                // An interrupt aborts the resume with a runtime exception carrying this message.
                // The latch is left in place, so a retried resume waits again.
                throw Base.ensureRuntimeException(e, sMsg);
                }
            }
        }

    /**
     * Unregister the {@link FederationManager} mBean.
     */
    protected void unregisterFederationMgrMBean()
        {
        // Uses the same global name as registration; no-op without a registry.
        Registry registry = getCacheService().getCluster().getManagement();

        if (registry != null)
            {
            registry.unregister(registry.ensureGlobalName(makeFederationMgrMBeanName()));
            m_fFedMgrRegistered = false;
            }
        }

    /**
     * Register an Origin mBean.
     *
     * @param origin the origin model for which to register an mBean
     */
    protected void registerOriginMBean(Origin origin)
        {
        // The MBean name derives from the origin participant, so each origin has one MBean per
        // service.
        Cluster cluster = getCacheService().getCluster();
        Registry registry = cluster.getManagement();

        if (registry != null)
            {
            String sName = registry.ensureGlobalName(makeOriginMBeanName(origin.getOriginParticipant()));
            try
                {
                // The origin is exposed through the OriginMBean interface; a non-compliant class
                // surfaces as a WrapperException.
                registry.register(sName, new AnnotatedStandardEmitterMBean(origin, OriginMBean.class));
                }
            catch (NotCompliantMBeanException e)
                {
                // Wrapped unchecked so that ensureOrigin's daemon task can throw it.
                throw new WrapperException(e);
                }
            }
        }

    /**
     * Unregisters an Origin mBean.
     *
     * @param origin the origin model for which to unregister an mBean
     */
    protected void unregisterOriginMBean(Origin origin)
        {
        Registry registry = getCacheService().getCluster().getManagement();

        if (registry != null)
            {
            String sName = registry.ensureGlobalName(makeOriginMBeanName(origin.getOriginParticipant()));
            // Called from stop(); the origin itself stays in f_mapOrigin.
            registry.unregister(sName);
            }
        }

    /**
     * Register a Destination mBean.
     *
     * @param controller the controller managing the destination
     */
    public void registerDestinationMBean(DestinationController controller)
        {
        Cluster cluster = getCacheService().getCluster();
        Registry registry = cluster.getManagement();

        if (registry != null)
            {
            // The name is built from the participant name, giving one Destination MBean per
            // participant per service.
            String sName = registry.ensureGlobalName(makeDestinationMBeanName(
                controller.getParticipant().getName()));
            try
                {
                // The MBean wraps the controller's Destination, not the controller itself.
                registry.register(sName, new AnnotatedStandardEmitterMBean(
                        controller.getDestination(), DestinationMBean.class));
                }
            catch (NotCompliantMBeanException e)
                {
                throw new WrapperException(e);
                }
            }
        }

    /**
     * Unregister a Destination mBean.
     *
     * @param controller the controller managing the destination
     */
    public void unregisterDestinationMBean(DestinationController controller)
        {
        Registry registry = getCacheService().getCluster().getManagement();

        if (registry != null)
            {
            String sName = registry.ensureGlobalName(makeDestinationMBeanName(
                controller.getParticipant().getName()));
            // Called from stop() for every controller; the controller stays in the map.
            registry.unregister(sName);
            }
        }

    /**
     * Instantiate the FederationManager MBean name.
     *
     * @return the FederationManager MBean name
     */
    protected String makeFederationMgrMBeanName()
        {
        // For example, a service named FedSvc yields
        // type=Federation,service=FedSvc,responsibility=Coordinator before global-name expansion.
        StringBuilder sbName = new StringBuilder();

        sbName.append("type=").append("Federation")
              .append(",service=").append(getCacheServiceName())
              .append(",").append("responsibility=").append("Coordinator");

        return sbName.toString();
        }

    /**
     * Instantiate a DestinationMBean name for the given participant name.
     *
     * @param sDestination the target participant name
     *
     * @return a DestinationMBean name for the given participant name
     */
    protected String makeDestinationMBeanName(String sDestination)
        {
        // For example, FedSvc and destination B yield
        // type=Federation,service=FedSvc,subType=Destination,name=B. emitNotification formats the
        // same string.
        return "type=Federation,service=" + getCacheServiceName() +
               ",subType=Destination,name=" +  sDestination;
        }

    /**
     * Instantiate an OriginMBean name for the given participant name.
     *
     * @param sOrigin the origin participant name
     *
     * @return an OriginMBean name for the given participant name
     */
    protected String makeOriginMBeanName(String sOrigin)
        {
        // Same layout with subType=Origin; for example
        // type=Federation,service=FedSvc,subType=Origin,name=A.
        return "type=Federation,service=" + getCacheServiceName() +
               ",subType=Origin,name=" +  sOrigin;
        }

    // ---- helper methods --------------------------------------------------

    /**
     * Instantiate a ReplicateMessage for the specified target participant
     * from an iterator of JournalRecords.
     *
     * @param sParticipant the target participant
     * @param fSync        whether this is a sync; if so, no distribution filtering is applied
     * @param iter         an iterator of JournalRecords
     *
     * @return a ReplicateMessage with a set of journal records applicable to
     *         the specified participant.
     */
    protected ReplicateMessage instantiateReplicateMessage(String sParticipant, boolean fSync,
                                                           Iterator<Map.Entry<PartitionAwareLong, JournalRecord>> iter)
        {
        // The controller is created if it does not exist, since its participant settings and
        // counters are needed below.
        DestinationController                 controller  = ensureController(sParticipant);
        PartitionAwareLong                    first       = null;
        PartitionAwareLong                    last        = null;
        JournalReplicationStatus              status      = getReplicationStatus();
        // Insertion order keeps the records in iterator order inside the message.
        Map<PartitionAwareLong, JournalRecord> map         = new LinkedHashMap<>();

        // for Sync mode, there should be no filtering on DISTRIBUTION. (EXPIRY being the exception)
        EntryFilter                           filterDist  = fSync ?
                                                             AlwaysFilter.INSTANCE :
                                                             f_journalFilter.getDistributionFilter(sParticipant);
        // One timestamp is used for every record's age and for the request-sent stamp.
        long                                  ldtNow         = Base.getSafeTimeMillis();
        // Ages are summed over every non-null record, including records whose entries are all
        // dropped.
        long                                  cTotalPendingMillis   = 0;
        // cEntries counts entries kept for the message, and becomes the divisor of the pending
        // average.
        int                                   cEntries       = 0;

        // 1-level deep copy of iterator contents
        while (iter.hasNext())
            {
            Map.Entry<PartitionAwareLong, JournalRecord> recordEntry = iter.next();

            // Null records are skipped entirely: they do not set first or last, and they add no
            // age.
            if (recordEntry.getValue() == null)
                {
                continue;
                }

            // Record age in milliseconds is used both for TTL adjustment and for the pending
            // average.
            long cJournalMillis = ldtNow - recordEntry.getValue().getCreatedTimestamp();
            cTotalPendingMillis += cJournalMillis;

            if (first == null)
                {
                first = recordEntry.getKey();
                }

            // keep only JournalRecord entries destined to the participant
            Set<JournalRecordEntry> setRecordEntries = new HashSet<>();

            for (JournalRecordEntry entry : recordEntry.getValue().getEntrySet())
                {
                // An expiry of 0 or -1 is left unchanged; any other expiry is reduced by the
                // record's age.
                long cTTL = entry.getExpiry();

                if (cTTL != 0 && cTTL != -1)
                    {
                    // For example, an expiry of 10000 on a record 4000 old leaves 6000, applied
                    // with expire(). An expiry of 3000 at age 5000 gives -2000, and the entry is
                    // dropped.
                    cTTL -= cJournalMillis;

                    if (cTTL <= 0)
                        {
                        // update the lastAck so this expired entry is not selected again
                        PartitionAwareLong key = recordEntry.getKey();
                        int                nPid = key.getPartitionId();
                        long               lLastAck     = status.getLastAck(sParticipant, nPid);
                        long               lKey         = key.getLong();

                        JournalTrace.trace(JournalTrace.Event.VETOED_EXPIRED_ENTRY, nPid, sParticipant,
                                           () -> String.format("Key = %s Entry = %s", key, entry.toString()));

                        // An expired entry acks its record only when that record is the next
                        // expected id. For example, last ack 41 and key 42 advances the ack; last
                        // ack 40 leaves it alone.
                        if (lLastAck == lKey - 1)
                            {
                            status.ack(sParticipant, key);
                            }

                        // entry has expired
                        continue;
                        }
                    else
                        {
                        entry.expire(cTTL);
                        }
                    }

                // Metadata is looked up by the entry's source cache for this participant;
                // ensureMetadata creates it if absent.
                FederatedCacheMetadata.ParticipantMetadata metadata = f_backMapManager.ensureMetadata(
                    entry.getSourceCacheName()).getParticipantMetadata(sParticipant);

                // switch the BackingMapManagerContext to the one of this member
                entry.setContext(f_backMapManager.getContext());

                // apply send-oldValue policy
                if (!controller.getParticipant().isSendOldValue())
                    {
                    // Participants configured not to receive old values have them stripped from
                    // every outgoing entry.
                    entry.setSendOldValue(false);
                    }

                // skip the entry if the local participant is not a sender
                // for this cache, unless this is a sync
                if (!metadata.isSender(f_sLocalParticipant) && !fSync)
                    {
                    // A non-sender's entry is dropped without acking its record, unlike expired or
                    // vetoed entries. Sync batches ignore sender status.
                    continue;
                    }

                // In sync mode the filter is AlwaysFilter, so only expiry can drop an entry.
                if (filterDist.evaluateEntry(entry))
                    {
                    // When the metadata maps to a differently named destination cache, the entry
                    // is renamed; otherwise it keeps its existing name.
                    String sDestCache =  metadata.getDestinationCache();
                    if (sDestCache != null)
                        {
                        entry.setDestCacheName(sDestCache);
                        }
                    setRecordEntries.add(entry);
                    cEntries++;
                    }
                else
                    {
                    // A vetoed entry follows the same contiguous-ack rule as an expired one, so a
                    // run of vetoed records at the head of the stream does not stall acks.
                    PartitionAwareLong key = recordEntry.getKey();
                    int                nPid = key.getPartitionId();
                    long               lLastAck     = status.getLastAck(sParticipant, nPid);

                    if (lLastAck == key.getLong() - 1)
                        {
                        status.ack(sParticipant, key);
                        }

                    // vetoed out by filter
                    JournalTrace.trace(JournalTrace.Event.DISTRIBUTION_FILTER_VETOED_ENTRY, nPid, sParticipant,
                                       () -> String.format("Key = %s Entry = %s", key, entry.toString()));
                    }
                }

            // only populate the map with a non-empty JournalRecord
            if (!setRecordEntries.isEmpty())
                {
                // Destination counters are updated only for records that kept at least one entry.
                DestinationController.Destination destination = controller.getDestination();
                // Starts as the number of kept entries; interceptor rejections and modifications
                // are subtracted from it.
                int cUnmodified = setRecordEntries.size();
                // Counted once per record, not once per entry.
                destination.incrementTotalReplicatingEvents();

                // dispatch an event for each entry in the outgoing batch
                if (f_dispatcher.isSubscribed(FederatedChangeEvent.Type.REPLICATING))
                    {
                    // Size before interceptors, used to work out how many entries interceptors
                    // removed.
                    int cEntriesBeforeInt = setRecordEntries.size();

                    // Entries are grouped by backing map cache name for the REPLICATING event.
                    Map<String, Iterable<ChangeRecord<Object,Object>>> mapRecords =
                            generateChangeRecordMap(setRecordEntries, FederatedChangeEvent.Type.REPLICATING);

                    // Interceptors may reject or modify change records during dispatch, so the
                    // entry set is rebuilt from their final form.
                    f_dispatcher.dispatchFederatedChangeEvent(FederatedChangeEvent.Type.REPLICATING, sParticipant, mapRecords);

                    // rebuild the entry set from the finalized changes
                    setRecordEntries = new HashSet<>();

                    for (Iterable<ChangeRecord<Object,Object>> itr : mapRecords.values())
                        {
                        for (ChangeRecord<Object,Object> changeRecord : itr)
                            {
                            FederatedChangeRecord<Object,Object> fcr = (FederatedChangeRecord<Object,Object>) changeRecord;

                            // finalizeChange yields the entry to send; a null result drops it from
                            // the batch.
                            BinaryEntry entry = fcr.finalizeChange();

                            // Rejected and modified records each lower the unmodified count by
                            // one.
                            if (fcr.isRejected())
                                {
                                destination.incrementTotalReplicatingRejected();
                                cUnmodified--;
                                }
                            else if (fcr.isModified())
                                {
                                destination.incrementTotalReplicatingModified();
                                cUnmodified--;
                                }

                            if (entry != null)
                                {
                                setRecordEntries.add((JournalRecordEntry) entry);
                                }
                            }
                        }

                    // For example, 5 entries before interceptors and 3 after reduce cEntries by 2.
                    cEntries -= (cEntriesBeforeInt - setRecordEntries.size());
                    }

                // A record whose every entry was removed by interceptors is left out of the
                // message.
                if (!setRecordEntries.isEmpty())
                    {
                    map.put(recordEntry.getKey(), new JournalRecord(setRecordEntries));
                    }

                // Only unmodified entries are reported as such; rejected and modified ones were
                // counted above.
                if (cUnmodified > 0)
                    {
                    destination.incrementTotalReplicatingUnmodified(cUnmodified);
                    }
                }

            // last advances for every non-null record, including those that contributed nothing,
            // so the message's last id can lie beyond its last included record.
            last = recordEntry.getKey();
            }

        // create the replicate request
        ReplicateMessage request = (ReplicateMessage) getEndPointManager().getMessageFactory(sParticipant)
                                                       .createMessage(ReplicateMessage.TYPE_ID);
        // The records are copied into a new list, so later changes to the local map do not affect
        // the message.
        request.setRecords(new ArrayList<>(map.entrySet()));

        // track the range of ids replicated in the request
        if (cEntries > 0)
            {
            // The partition comes from the first record's key.
            int nPid = first.getPartitionId();
            request.setPartitionStreamId(status.getPartitionStreamId(f_sClusterName, nPid));
            // The first id is last ack + 1, not the first included key. For example, last ack 99
            // and first included key 103 give a range starting at 100, which covers the skipped
            // ids.
            request.setFirst(new PartitionAwareLong(nPid, status.getLastAck(sParticipant, nPid) + 1L));
            request.setLast(last);
            request.setEntryCount(cEntries);

            request.setRequestSentTimestamp(ldtNow);
            // Integer average age per entry. For example, records aged 100, 200 and 300 with 4
            // entries in total give 600 / 4 = 150.
            request.setBatchPendingMillis(cTotalPendingMillis / cEntries);
            }

        return request;
        }

    public <E extends BinaryEntry> Map<String, Iterable<ChangeRecord<Object,Object>>> generateChangeRecordMap(
            Set<E> setEntries, FederatedChangeEvent.Type eventType)
        {

        // Builds a fresh map on each call, from cache name to a HashSet of change records.
        Map<String, Iterable<ChangeRecord<Object,Object>>> mapChanges = new HashMap<>();

        for (E entry : setEntries)
            {
            BackingMapContext bmCtx = entry.getBackingMapContext();
            String sCache = bmCtx.getCacheName();
            // The cast is needed because the map's values are declared as Iterable while HashSets
            // are stored.
            Set<ChangeRecord<Object,Object>> setChangedEntries = (Set<ChangeRecord<Object,Object>>) mapChanges.get(sCache);

            if (setChangedEntries == null)
                {
                setChangedEntries = new HashSet<>();
                mapChanges.put(sCache, setChangedEntries);
                }

            // The same entry is passed in both constructor positions, together with the event
            // type.
            setChangedEntries.add(new FederatedChangeRecord<>(entry, entry, eventType));
            }

        return mapChanges;
        }

    /**
     * Notify all applicable participants the pending key and value
     * for the specified envelope id and partition.
     *
     * @param nPid          the associated partition id
     * @param setPAKeys     the PartitionAwareLong keys added to the envelope
     * @param listKeys      the JournalRecord keys of the envelope
     */
    protected void notifyPending(int nPid, final Set<PartitionAwareLong> setPAKeys, List<Binary> listKeys)
        {
        // Notify the appropriate DestinationController instances
        PartitionSet parts = instantiatePartitionSet();
        // A single-partition set tells each controller which partition has new pending work.
        parts.add(nPid);
        Set<String> setSkipped      = null;
        Set<String> setDestinations = new HashSet<>();

        // for each key/value pair determine for which destinations it
        // is applicable; if ANY need it then it is not skipped
        for (Binary binKey : listKeys)
            {
            // remove consumes the registration, so a journal key is announced at most once, and
            // keys without a registration add no destinations.
            Set<String> setDst = f_mapJournalDestinations.remove(binKey);
            if (setDst != null && !setDst.isEmpty())
                {
                setDestinations.addAll(setDst);
                }
            }

        for (String sDestination : setDestinations)
            {
            // Each destination is notified once per call, however many keys it needs.
            ensureController(sDestination).notifyPending(parts);
            }

        // destinations that didn't otherwise have work to do record
        // the keys as skipped
        setSkipped = new HashSet<>(f_setDestinations);
        // Destinations that need none of these keys have them recorded as skipped. For example,
        // destinations {A,B,C} with keys registered only for A leave B and C skipped.
        setSkipped.removeAll(setDestinations);
        skipProcessing(nPid, setPAKeys, setSkipped);
        }

    /**
     * Return a description of the backed-up federation journal-cache error.
     *
     * The returned description identifies the high-units threshold that was
     * reached, the configured high-units limit, and diagnostic metadata that
     * is local to this member.
     *
     * @return a description of the journal-cache backlog error
     */
    public String getJournalCacheHighUnitsErrorDescription()
        {
        // Produces a single line: a fixed headline, service, local participant, journal cache and
        // configured high units, then the internal cache and destination states.
        StringBuilder builder = new StringBuilder("Federation journal cache size reached the journalcache-highunits limit");

        builder.append("; service=").append(getCacheServiceName())
                .append(", localParticipant=").append(getLocalParticipantName())
                .append(", journalCache=").append(getJournalCacheName())
                .append(", configuredJournalCacheHighUnits=")
                .append(getBackingMapManager().getJCacheHighUnits());

        // Internal caches are listed before destinations, giving the same layout as the elastic
        // data description.
        appendInternalCacheStates(builder);
        appendDestinationStates(builder);

        return builder.toString();
        }

    protected String getElasticDataFullErrorDescription(String sDesc)
        {
        // The text contains the internalCacheStates=[ marker that isElasticDataFullError looks
        // for, so an already expanded description is not expanded a second time.
        StringBuilder builder = new StringBuilder("Exception storing federation journal records in Elastic Data: ");

        builder.append(sDesc)
               .append("; service=").append(getCacheServiceName())
               .append(", localParticipant=").append(getLocalParticipantName())
               .append(", journalCache=").append(getJournalCacheName());

        appendInternalCacheStates(builder);
        appendDestinationStates(builder);

        return builder.toString();
        }

    /**
     * Append the local state of the internal federation caches.
     *
     * @param builder the diagnostic description builder
     */
    protected void appendInternalCacheStates(StringBuilder builder)
        {
        // The names come from the backing map manager.
        Set<String> setCaches  = getInternalCacheNames();
        boolean     fFirst     = true;

        builder.append("; internalCacheStates=[");

        // A null or empty name set is written as none inside the brackets.
        if (setCaches == null || setCaches.isEmpty())
            {
            builder.append("none");
            }
        else
            {
            List<String> listCaches = new ArrayList<>(setCaches);
            // Sorting makes the output order stable from one call to the next.
            Collections.sort(listCaches);

            for (String sCacheName : listCaches)
                {
                // Separators go before every item except the first.
                if (!fFirst)
                    {
                    builder.append(", ");
                    }
                fFirst = false;

                appendInternalCacheState(builder, sCacheName);
                }
            }

        builder.append(']');
        }

    /**
     * Append metadata for a single internal cache.
     *
     * @param builder    the diagnostic description builder
     * @param sCacheName the internal cache name
     */
    protected void appendInternalCacheState(StringBuilder builder, String sCacheName)
        {
        builder.append("{name=").append(sCacheName);

        try
            {
            // The lookup sits inside the try so that a failing backing map only affects this one
            // cache's entry.
            Map mapCache = getBackingMapManager().getBackingMap(sCacheName);

            if (mapCache == null)
                {
                // A null backing map means the cache has not been created on this member.
                builder.append(", state=not instantiated");
                }
            else
                {
                builder.append(", class=").append(mapCache.getClass().getName())
                       .append(", size=").append(mapCache.size());

                // Unit counters are added only for ConfigurableCacheMap backing maps.
                if (mapCache instanceof ConfigurableCacheMap)
                    {
                    ConfigurableCacheMap mapConfigurable = (ConfigurableCacheMap) mapCache;

                    builder.append(", units=").append(mapConfigurable.getUnits())
                           .append(", highUnits=").append(mapConfigurable.getHighUnits())
                           .append(", lowUnits=").append(mapConfigurable.getLowUnits())
                           .append(", unitFactor=").append(mapConfigurable.getUnitFactor());
                    }
                }
            }
        catch (RuntimeException e)
            {
            // A RuntimeException is written into the description instead of propagating, so one
            // failing cache does not lose the rest of the text.
            builder.append(", state=unavailable: ")
                   .append(e.getClass().getName())
                   .append(": ")
                   .append(e.getMessage());
            }

        builder.append('}');
        }

    /**
     * Append counts and state for all destination participants.
     *
     * @param builder the diagnostic description builder
     */
    protected void appendDestinationStates(StringBuilder builder)
        {
        boolean fFirst = true;

        builder.append("; destinationStates=[");

        // Covers only controllers created so far on this member.
        for (DestinationController controller : getControllers())
            {
            if (!fFirst)
                {
                builder.append(", ");
                }
            fFirst = false;

            appendDestinationState(builder, controller);
            }

        // If fFirst is still true there were no controllers, so none is written.
        if (fFirst)
            {
            builder.append("none");
            }

        builder.append(']');
        }

    /**
     * Append destination-controller state and backlog counters.
     *
     * @param builder    the diagnostic description builder
     * @param controller the destination controller
     */
    protected void appendDestinationState(StringBuilder builder, DestinationController controller)
        {
        builder.append('{');

        try
            {
            // Each counter is read straight from the controller's Destination.
            DestinationController.Destination destination = controller.getDestination();

            builder.append("participant=").append(controller.getParticipant().getName())
                   .append(", state=").append(controller.getState())
                   .append(", currentRecordsBacklogged=")
                   .append(destination.getCurrentRecordsBacklogged())
                   .append(", currentRecordsUnacked=")
                   .append(destination.getCurrentRecordsUnacked())
                   .append(", currentRecordsPendingGC=")
                   .append(destination.getCurrentRecordsPendingGC())
                   .append(", totalRecordsSent=")
                   .append(destination.getTotalRecordsSent())
                   .append(", totalEntriesSent=")
                   .append(destination.getTotalEntriesSent())
                   .append(", totalMsgSent=")
                   .append(destination.getTotalMsgSent())
                   .append(", totalMsgUnacked=")
                   .append(destination.getTotalMsgUnacked())
                   .append(", totalErrorResponses=")
                   .append(destination.getTotalErrorResponses());
            }
        catch (RuntimeException e)
            {
            // A failing destination writes its exception inside its own braces and lets the loop
            // continue.
            builder.append("unavailable: ")
                   .append(e.getClass().getName())
                   .append(": ")
                   .append(e.getMessage());
            }

        builder.append('}');
        }

    /**
     * Notify all relevant DestinationController instances of the specified error.
     *
     * @param sDesc the error text
     */

    public void notifyError(String sDesc)
        {
        // Each controller goes through the per-participant overload, so an elastic data error is
        // logged once per controller.
        for (DestinationController controller : f_mapController.values())
            {
            notifyError(controller.getParticipant().getName(), sDesc);
            }
        }

    /**
     * Notify the specified DestinationController of an error.
     *
     * @param sParticipant the Participant name
     * @param sDesc        the error text
     */
    public void notifyError(String sParticipant, String sDesc)
        {
        // Classifies the description first, then expands only elastic data failures with cache and
        // destination state.
        boolean fElasticDataFull = isElasticDataFullError(sDesc);
        String  sDescDetail      = fElasticDataFull
                ? getElasticDataFullErrorDescription(sDesc)
                : sDesc;

        if (fElasticDataFull)
            {
            // Only elastic data failures are logged as errors here; other descriptions just become
            // the FAIL reason.
            Logger.err(sDescDetail);
            }

        // The reason is prefixed with the local member's text, so receivers can tell which member
        // failed.
        String sDescription = String.format("%s:%s", getCacheService().getCluster().getLocalMember().toString(), sDescDetail);

        // use the TaskDaemon to avoid grabbing locks
        f_daemon.executeTask(() ->
            f_cacheComponent.updateParticipantState(sParticipant,
                new StateChangeCommand(StateChangeCommand.Action.FAIL).setReason(sDescription)));
        }

    /**
     * Return whether the reported failure indicates that storing federation
     * journal records in Elastic Data failed.
     *
     * @param sDesc the failure description
     *
     * @return {@code true} if the failure should be logged as an Elastic Data
     *         full condition
     */
    protected boolean isElasticDataFullError(String sDesc)
        {
        // For example, a description containing Journal is completely full! matches; one that
        // already includes internalCacheStates=[ does not, and neither does null.
        return sDesc != null && !sDesc.contains("internalCacheStates=[") &&
                (sDesc.contains("Journal is completely full!") || sDesc.contains("java.io.IOException"));
        }

    /**
     * For a given set of Participant names, update the metadata to indicate
     * successful processing of the specified JournalRecord keys.
     *
     * @param nPid          the partition identifier associated with the
     *                      specified keys
     * @param setPAKeys     the PartitionAwareLong keys to skip
     * @param setParticipants   the set of Participant names
     */
    protected void skipProcessing(int nPid,
                                  final Set<PartitionAwareLong> setPAKeys,
                                  Set<String> setParticipants)
        {
        // Each participant gets its own trace event, and its replication status records every key
        // as skipped.
        JournalReplicationStatus repStatus = getReplicationStatus();

        for (String sParticipant : setParticipants)
            {
            JournalTrace.trace(JournalTrace.Event.SKIP_PROCESSING, nPid, sParticipant,
                               () -> String.valueOf(setPAKeys));

            // Recording skipped keys lets that participant's status move past envelopes it never
            // needed.
            repStatus.recordSkipped(sParticipant, nPid, setPAKeys);
            }
        }

    /**
     * Clear all local metadata for the given partition.
     *
     * @param nPid the partition identifier to clear
     */
    protected void clearPartition(int nPid)
        {
        // Called both when a partition departs and before an arriving partition is rebuilt.
        getEnvelopeSequence()    .clearPartition(nPid);
        getReplicationStatus().clearPartition(nPid);
        }

    /**
     * Add or remove the specified partition to/from the newly arrived set.
     *
     * @param nPid  the partition identifier to add or remove
     * @param fAdd  if {@code true} add; else remove
     */
    protected void modifyPartitionsArrivedSet(int nPid, boolean fAdd)
        {
        // Copy-on-write compare-and-set, the same pattern as the stopped bitset.
        PartitionSet partsCurrent, partsNew;

        // copy-on-write update using compare-and-set
        do
            {
            partsCurrent = f_atomicPartsArriving.get();
            // Each attempt copies the current set, so a concurrent change is not lost; the loop
            // simply retries.
            partsNew     = new PartitionSet(partsCurrent);

            if (fAdd)
                {
                partsNew.add(nPid);
                }
            else
                {
                partsNew.remove(nPid);
                }
            }
        while (!f_atomicPartsArriving.compareAndSet(partsCurrent, partsNew));
        }

    /**
     * Calculate the destinations to which the specified JournalRecord should
     * be provided.
     *
     * @param record the JournalRecord to calculate destinations for
     *
     * @return a BitSet indicating the target destinations
     */
    protected BitSet getActiveTargetParticipants(JournalRecord record)
        {
        // Union of the targets of every entry's source cache. For example, caches targeting {1}
        // and {2,3} with {2} stopped yield {1,3}.
        BitSet setTarget = new BitSet();

        for (JournalRecordEntry entry : record.getEntrySet())
            {
            setTarget.or(getFederatedCacheMetadata(entry.getSourceCacheName()).getTargetParticipants());
            }

        // Stopped participants are removed from the targets.
        setTarget.andNot(f_stoppedDestinations.get());

        return setTarget;
        }

    /**
     * Calculate the destinations to which changes of the specified cache
     * should be provided.
     *
     * @param sCache the cache to calculate destinations for
     *
     * @return a BitSet indicating the target destinations
     */
    protected BitSet getActiveTargetParticipants(String sCache)
        {
        // The single-cache variant, used by isJournalEnabled.
        BitSet setTarget = new BitSet();

        // A new BitSet is built here, so the result can be changed without affecting the metadata.
        setTarget.or(getFederatedCacheMetadata(sCache).getTargetParticipants());
        setTarget.andNot(f_stoppedDestinations.get());

        return setTarget;
        }

    /**
     * Return the FederatedCacheMetadata instance for the given local cache
     * name.
     *
     * @param sCacheName the local cache name
     *
     * @return the FederatedCacheMetadata instance
     */
    protected FederatedCacheMetadata getFederatedCacheMetadata(String sCacheName)
        {
        // delegate
        return f_backMapManager.ensureMetadata(sCacheName);
        }

    /**
     * Determine the Origin instance for the origin participant name.
     *
     * @param sOrgParticipant the origin participant name
     *
     * @return the Origin
     */
    public Origin ensureOrigin(String sOrgParticipant)
        {
        // Fast path without locking for origins that already exist.
        Origin origin = f_mapOrigin.get(sOrgParticipant);

        if (origin == null)
            {
            // compute is atomic per name, so at most one Origin is created per participant even
            // under concurrent first calls.
            origin = f_mapOrigin.compute(sOrgParticipant, (key, value) ->
                {
                if (value == null)
                    {
                    // do NOT reference the instance before construction completes
                    Origin newOrigin = value = new Origin(sOrgParticipant, getEndPointManager());

                    // MBean registration is queued on the task daemon, not performed inside
                    // compute, and runs only while the daemon is running.
                    f_daemon.executeTask(() -> registerOriginMBean(newOrigin));
                    }

                return value;
                });
            }

        return origin;
        }

    /**
     * Determine the DestinationController instance for the specified
     * participant.
     *
     * @param sParticipant the participant name
     *
     * @return the DestinationController for the participant
     */
    public DestinationController ensureController(String sParticipant)
        {
        // Fast path for controllers that already exist.
        DestinationController controller = f_mapController.get(sParticipant);

        if (controller == null)
            {
            controller = f_mapController.compute(sParticipant, (key, value) ->
                {
                if (value == null)
                    {
                    // An unknown participant makes compute throw; the map is left unchanged and
                    // the exception reaches the caller.
                    Participant participant = f_federation.findParticipant(sParticipant);
                    if (participant == null)
                        {
                        throw new IllegalArgumentException(String.format("Participant %s is not known by this service",
                                          sParticipant));
                        }

                    // do NOT reference the instance before construction completes
                    DestinationController newController = value = new DestinationController(this, participant);

                    // Registration is deferred to the daemon, as for origins.
                    f_daemon.executeTask(() -> registerDestinationMBean(newController));
                    }

                return value;
                });
            }

        return controller;
        }

    /**
     * Ensure that per-partition stream information is tracked/recorded.
     *
     * @param nPid      the partition id for which to track the id
     * @param streamId  the PartitionStreamId
     *
     * @return {@code true} if the stream id is stored
     */
    protected boolean ensureOutboundStreamId(final int nPid, final PartitionStreamId streamId)
        {
        // The stored flag avoids invoking the ack cache again once this stream id has been
        // written.
        boolean fStored = streamId.isStored();

        if (!fStored)
            {
            try
                {
                AckKey       keyAck = new AckKey(-1, f_sClusterName, nPid);
                NamedCache   cacheAck  = getJournalRecordAckCache();
                // The requester's member id is captured so that the processor can compare it on
                // the member that owns the ack key.
                final int    nMemberClient = cacheAck.getCacheService().getCluster().getLocalMember().getId();
                // The processor runs where the ack key lives and writes the stream id only if that
                // member is still the requester.
                fStored                    = (Boolean) cacheAck.invoke(keyAck, entry ->
                    {
                    int nMemberThis = ((BinaryEntry) entry).getContext()
                                          .getCacheService().getCluster().getLocalMember().getId();

                    // Writes only on a real change, to avoid rewriting an equal value.
                    if (nMemberThis == nMemberClient)
                        {
                        if (!streamId.equals(entry.getValue()))
                            {
                            entry.setValue(streamId);
                            }

                        return true;
                        }
                    else
                        {
                        // Ownership has moved, so the id is not written and false is returned; a
                        // later call retries because isStored stays false.
                        JournalTrace.log("partition " + nPid + "|Canceled storing " + streamId +
                            " in the Ack cache as the requesting member (" + nMemberClient + ")" +
                            " is no longer the partition owner (" + nMemberThis + ')', 7);

                        return false;
                        }
                    });

                // Marked stored only after a confirmed write.
                if (fStored)
                    {
                    streamId.setStored();
                    }
                }
            catch (Exception ex)
                {
                // Failures are logged at level 1 and return false; nothing is thrown to the
                // caller.
                CacheFactory.log(String.format(
                    "partition %d|Failed to update Ack cache with the latest outbound PartitionStreamId: %s",
                    nPid, ex), CacheFactory.LOG_ERR);
                }
            }

        return fStored;
        }

    /**
     * Retrieve the Member name for the specified participant.
     *
     * @param sParticipant  the participant name
     * @param endPoint      the associated EndPoint
     *
     * @return the Member name
     */
    public String getMember(String sParticipant, EndPoint endPoint)
        {
        String member;

        // A null participant yields N/A; any other participant may still yield null if neither an
        // origin nor a destination knows the member.
        if (sParticipant == null)
            {
            member = "N/A";
            }
        else
            {
            member = null;

            // mapMember is only populated for origin participants
            Origin origin = f_mapOrigin.get(sParticipant);
            if (origin != null)
                {
                // Origin members are keyed by the endpoint's string form.
                member = origin.getMapMembers().get(endPoint.toString());
                }

            if (member == null)
                {
                // could be the destination
                DestinationController controller = getController(sParticipant);
                // Falls back to the member that connect() recorded for the destination.
                if (controller != null)
                    {
                    member = controller.getDestination().getMember();
                    }
                }
            }

        return member;
        }

    /**
     * Retrieve the Participant name for the specified EndPoint.
     *
     * @param  endPoint      the EndPoint
     *
     * @return the Participant name
     */
    public String getParticipantName(EndPoint endPoint)
        {
        // The EndPointManager mapping is checked first; origins are searched only when it has no
        // name for the endpoint.
        String sParticipant = getEndPointManager().getParticipantName(endPoint);

        if (sParticipant == null)
            {
            // the participant could be an origin participant
            String sEndPoint = endPoint.toString();

            // Linear scan over origins comparing endpoint strings; returns null when nothing
            // matches.
            for (Origin origin : f_mapOrigin.values())
                {
                if (origin.getMapMembers().get(sEndPoint) != null)
                    {
                    return origin.getOriginParticipant();
                    }
                }
            }

        return sParticipant;
        }

    /**
     * Ensure the NamedCache with the specified name.
     *
     * @param sCacheName the cache name
     *
     * @return the NamedCache
     */
    protected NamedCache getNamedCache(String sCacheName)
        {
        // Ensured through the component with a null class loader argument.
        return f_cacheComponent.ensureCache(sCacheName, null);
        }

    /**
     * Return the JournalService max-value-size (in bytes).
     *
     * @return the JournalService max-value-size
     */
    protected int getJCacheMaxValueSize()
        {
        // Integer.MAX_VALUE unless elastic data is in use.
        return f_nJCacheMaxValueSize;
        }

    /**
     * Execute the specified task on the TaskDaemon.
     *
     * @param task the task to execute
     */
    public void executeTask(Runnable task)
        {
        // Puts the task on the same daemon that handles inbound messages, so it is ordered with
        // them.
        f_daemon.executeTask(task);
        }

    public boolean isRecordSplittingEnabled()
        {
        // Compatibility is checked across every ownership-enabled member of the service, using the
        // numeric arguments passed to isVersionCompatible. The service is cast to
        // DistributedCacheService.
        Cluster                    cluster  = f_cacheComponent.getCluster();
        DistributedCacheService    service    = (DistributedCacheService) cluster.getService(f_cacheComponent.getServiceName());

        return f_cacheComponent.isVersionCompatible(service.getOwnershipEnabledMembers(),
                                                    12, 2, 1, 3, 3);
        }

    protected void emitNotification(String sType, String sParticipant, String sMessage)
        {
        Cluster    cluster  = getCacheService().getCluster();
        Registry   registry = cluster.getManagement();

        if (registry != null)
            {
            // Builds the same name layout as makeDestinationMBeanName before global-name
            // expansion.
            String         sName = registry.ensureGlobalName(
                                     String.format("type=Federation,service=%s,subType=Destination,name=%s",
                                         getCacheServiceName(), sParticipant));
            // The participant name is the notification source, with sequence number 0.
            Notification   note  = new Notification(sType, sParticipant, 0, sMessage);

            // No-op when the cluster has no management registry.
            registry.getNotificationManager().trigger(sName, note);
            }
        }

    // ---- inner class: ContinuationProcessor ------------------------------

    /**
     * AsynchronousProcessor implementation with completion handler.
     */
    public class ContinuationProcessor
            extends AsynchronousProcessor
        {
        /**
         * Holds optional success and failure continuations that onComplete runs on the control's
         * daemon.
         */
        protected ContinuationProcessor(InvocableMap.EntryProcessor processor,
                                        int nPid, Continuation continuation,
                                        Continuation continuationFail)
            {
            // nPid becomes the AsynchronousProcessor unit-order id, so invocations for one
            // partition run in order.
            super(processor, nPid);
            // instantiateProcessor clamps ids to at least 1, which satisfies this assertion.
            assert nPid != 0;

            f_continuation = continuation;
            f_continuationFail = continuationFail;
            }

        @Override
        public void onComplete()
            {
            // The superclass completes first, so the result and exception are final before any
            // continuation runs.
            super.onComplete();

            // With no continuations at all, nothing is scheduled on the daemon.
            if (f_continuation == null && f_continuationFail == null )
                {
                return;
                }

            // schedule on the TaskDaemon to avoid executing on the
            // daemon Thread handling the response
            f_daemon.executeTask(() ->
                {
                // Exactly one outcome is chosen. If only the continuation for the other outcome is
                // set, nothing runs.
                boolean fFailed = isCompletedExceptionally();
                // execute the continuation
                if (f_continuation != null && !fFailed )
                    {
                    // Success passes getResult() to the success continuation.
                    f_continuation.proceed(getResult());
                    }
                else if (f_continuationFail != null  && fFailed)
                    {
                    // Failure passes getException() to the failure continuation, which in
                    // onRecordsInsertedInPostCommit logs the stack trace.
                    f_continuationFail.proceed(getException());
                    }
                });
            }

        /**
         * Raw Continuation types; either field may be null.
         */
        private final Continuation f_continuation;
        private final Continuation f_continuationFail;
        }

    // ---- data members ----------------------------------------------------

    /**
     * Whether the FederationManager mBean has been registered.
     */
    private boolean m_fFedMgrRegistered = false;

    /**
     * The set of federated cache names.
     */
    private final Set<String> f_setFederatedCaches = new HashSet<>();

    /**
     * The FederatedCacheComponent instance that owns this FederatedCacheControl.
     */
    private final FederatedCacheComponent     f_cacheComponent;

    /**
     * The Local BackingMapManager instance.
     */
    private final FederatedBackingMapManager  f_backMapManager;

    /**
     * The FederationManager instance.
     */
    private final FederationManager f_federationMgr;

    /**
     * The multi-destination event dispatcher.
     */
    private final FederatedCacheServiceDispatcher f_dispatcher;

    /**
     * The Federation instance.
     */
    private final Federation f_federation;

    /**
     * Services envelope identifier generation.
     */
    private final EnvelopeSequence f_sequence;

    /**
     * Mutable representation of current JournalRecord status.
     */
    private final JournalReplicationStatus f_replicationStatus;

    /**
     * The name of the local Federation Participant.
     */
    private final String f_sLocalParticipant;

    /**
     * The name of the FederatedCacheComponent cluster.
     */
    private final String f_sClusterName;

    /**
     * JournalRecord filter
     */
    private final JournalRecordEntryFilter f_journalFilter;

    /**
     * The set of destination Participant names for this cache service.
     */
    private final Set<String> f_setDestinations = new HashSet<>();

    /**
     * Filtering receiver of participant state transition listener events.
     */
    private final ParticipantStateChangeListener f_stateChangeListener;

    /**
     * The daemon to maintain FederatedCacheControl resources.
     */
    private final TaskDaemon f_daemon;

    /**
     * The daemon to maintain garbage collection.
     */
    private final JournalRecordGCDaemon f_gcDaemon;

    /**
     * The local backlog event that has not been released yet, if any.
     */
    private final AtomicReference<Disposable> f_backlogEvent;

    /**
     * The number of outstanding ReplicateMessage requests.
     */
    private final AtomicInteger f_pendingRecords;

    /**
     * The progress value for pending records. It is not a tally of pending records
     * processed; it only changes as pending batches complete. If the value changes
     * after the local backlog condition is entered then records are delivering and
     * the backlog event is released.
     */
    private final AtomicLong f_pendingProgress;

    /**
     * The set of partitions currently arriving.
     */
    private final AtomicReference<PartitionSet> f_atomicPartsArriving;

    /**
     * The current service protocol.
     */
    private final Protocol f_protocol;

    /**
     * The Origin instances keyed by origin participant name.
     */
    private final ConcurrentMap<String, Origin> f_mapOrigin = new ConcurrentHashMap<>(1);

    /**
     * A map of per-destination services used for ReplicateMessage and
     * ReplicateAckMessage processing.
     */
    private final ConcurrentMap<String, DestinationController> f_mapController = new ConcurrentHashMap<>(1);

    /**
     * A mapping of MessageHandlers for destination streams.
     */
    private final EnumMap<Participant.Type, MessageHandler> f_mapMessageHandler = new EnumMap<Participant.Type, MessageHandler>(Participant.Type.class);

    /**
     * The ids of the stopped destination participants.
     */
    private final AtomicReference<BitSet> f_stoppedDestinations = new AtomicReference<>(new BitSet());

    /**
     * The cache of user NamedCaches keyed by name.
     */
    private final Map<String, NamedCache> f_mapUserCache = new ConcurrentHashMap<>();

    /**
     * A Map of journalkeys with their destinations. Used for cleanup of
     * JournalRecord cache.
     */
    private final Map<Binary, Set<String>> f_mapJournalDestinations = new ConcurrentHashMap<>();

    /**
     * The JournalService max-value-size (in bytes).
     */
    private final int f_nJCacheMaxValueSize;

    /**
     * The service load balancer.
     */
    private final FederatedServiceLoadBalancer f_svcLoadBalancer;

    /**
     * A flag indicating whether or not this FederatedCacheControl is running.
     */
    private volatile boolean m_fRunning;

    /**
     * CountDownLatch used to coordinate full garbage collection when all
     * participants are stopped; a resuming participant waits on it until
     * the federation journal GC has completed.
     */
    private volatile CountDownLatch m_gcWaitLatch;

    /**
     * The NamedCache instance for Envelope storage.
     */
    private volatile NamedCache m_cacheEnv;

    /**
     * The NamedCache instance for JournalRecord storage.
     */
    private volatile NamedCache m_cacheJR;

    /**
     * The NamedCache instance for JournalRecordAck storage.
     */
    private volatile NamedCache m_cacheAck;
    }
