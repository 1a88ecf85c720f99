/*
 * Starts real servers on loopback and checks that federation events reach the Recorder interceptor
 * and that the configured load balancer is initialised. The first test runs clusters A and B, with
 * Recorder on A's participant B and on B's scheme. It follows connection, partition and change
 * events, including changes that Recorder rejects or rewrites. The second test runs A alone with
 * an INTERCEPTOR participant E and a Balancer. The server creates Recorder and Balancer from class
 * names, so they report through static fields. The tests poll those fields with await, and reset
 * clears them before each test.
 */
package com.tangosol.internal.federation.service;

import com.tangosol.coherence.component.Server;
import com.tangosol.coherence.federation.ChangeRecord;
import com.tangosol.internal.federation.FederationManager;
import com.tangosol.net.FederatedCacheService;
import com.tangosol.net.NamedCache;
import com.tangosol.net.events.Event;
import com.tangosol.net.events.EventInterceptor;
import com.tangosol.net.events.federation.FederatedChangeEvent;
import com.tangosol.net.events.federation.FederatedConnectionEvent;
import com.tangosol.net.events.federation.FederatedPartitionEvent;
import com.tangosol.net.events.internal.AbstractEvent;
import com.tangosol.net.federation.FederatedServiceLoadBalancer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import static com.tangosol.internal.federation.service.FederatedPartitionedCacheTest.addresses;
import static com.tangosol.internal.federation.service.FederatedPartitionedCacheTest.await;
import static com.tangosol.internal.federation.service.FederatedPartitionedCacheTest.settings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * Federation events reach the interceptors named in the settings, INTERCEPTOR
 * participants and the configured load balancer.
 */
class FederationEventsTest
    {
    /**
     * Runs before each test so that events and the service left by an earlier test cannot satisfy
     * this test's checks.
     */
    @BeforeEach
    void reset()
        {
        s_queueEvents.clear();
        // volatile static, so clearing it here is seen by the service thread that later calls
        // init.
        Balancer.s_service = null;
        }

    @Test
    void eventsReachInterceptors()
            throws IOException
        {
        String     sAddrs = addresses();
        Properties propsA = settings("A", sAddrs);
        Properties propsB = settings("B", sAddrs);
        // On A, Recorder sees events for participant B, including the REPLICATING changes it
        // rejects or rewrites; on B it is set for the scheme and sees the COMMITTING_REMOTE
        // changes.
        propsA.setProperty("federation.participant.B.interceptors", Recorder.class.getName());
        propsB.setProperty("scheme.interceptors", Recorder.class.getName());
        Server serverA = new Server(propsA);
        Server serverB = new Server(propsB);
        serverA.start();
        serverB.start();
        try
            {
            FederatedPartitionedCache serviceA = serverA.getService();
            NamedCache                cacheA   = serviceA.ensureCache("test", null);
            NamedCache                cacheB   = serverB.getService().ensureCache("test", null);

            // Recorder rejects rej1 at A while replicating. It rewrites mod1 to "modified" on the
            // way out, so A keeps "v". keep1 reaches B, but B rejects it while committing. k1
            // passes untouched.
            cacheA.put("rej1", "v");
            cacheA.put("mod1", "v");
            cacheA.put("keep1", "v");
            cacheA.put("k1", "v1");
            // k1 and the rewritten mod1 at B show that the changes written before them have been
            // processed.
            await(() -> "v1".equals(cacheB.get("k1")) && "modified".equals(cacheB.get("mod1")));
            int nPid     = serviceA.getKeyPartition("rej1");
            int nPidKeep = serviceA.getKeyPartition("keep1");
            // Waits until A has at least one ack from B for the partitions of rej1 and keep1, so
            // the absent keys below show rejection and not a record still in flight.
            await(() -> serviceA.getFederatedCacheControl().getReplicationStatus().getLastAck("B", nPid) >= 1
                    && serviceA.getFederatedCacheControl().getReplicationStatus().getLastAck("B", nPidKeep) >= 1);
            assertFalse(cacheB.containsKey("rej1"));
            assertFalse(cacheB.containsKey("keep1"));
            assertEquals("v", cacheA.get("mod1"));

            // Strings read "cluster type participant cache key": A commits locally, A replicates
            // to B, and B commits the change from A.
            await(() -> s_queueEvents.contains("A COMMITTING_LOCAL A test k1")
                    && s_queueEvents.contains("A REPLICATING B test k1")
                    && s_queueEvents.contains("B COMMITTING_REMOTE A test k1"));

            // A replicate-all to B raises SYNCING and SYNCED partition events, recorded as
            // "cluster type participant local-participant partition id".
            new FederationManager(serviceA.getFederatedCacheControl()).replicateAll("B");
            await(() -> s_queueEvents.contains("A SYNCING B A " + nPid) && s_queueEvents.contains("A SYNCED B A " + nPid)
                    && s_queueEvents.contains("A SYNCED B A " + nPidKeep));

            // The stop is seen at A as a DISCONNECTED event for participant B.
            serverB.shutdown();
            await(() -> s_queueEvents.contains("A DISCONNECTED B"));
            // A may already be connecting again on its own thread when the release reports the disconnect
            assertEquals(List.of("A CONNECTING B", "A DISCONNECTED B"), s_queueEvents.stream()
                    .filter(s -> s.endsWith("ING B") || s.endsWith("ED B")).distinct().limit(2).collect(Collectors.toList()));
            }
        finally
            {
            // Both servers are shut down whatever the outcome, so no server outlives the test.
            serverA.shutdown();
            serverB.shutdown();
            }
        }

    @Test
    void interceptorParticipantAndLoadBalancer()
            throws IOException
        {
        Properties props = settings("A", addresses());
        // E is listed with A but has type INTERCEPTOR: its changes go to the Recorder named for E.
        props.setProperty("federation.participants", "A,E");
        props.setProperty("federation.participant.E.type", "INTERCEPTOR");
        props.setProperty("federation.participant.E.interceptors", Recorder.class.getName());
        // Named by class, so the server builds the Balancer and calls init with its service.
        props.setProperty("federation.load-balancer", Balancer.class.getName());
        Server server = new Server(props);
        server.start();
        try
            {
            FederatedPartitionedCache service = server.getService();
            int                       nPid    = service.getKeyPartition("k1");

            // The instance passed to init is the very service the server exposes.
            assertSame(service, Balancer.s_service);
            assertSame(service.getFederatedCacheControl().getLoadBalancer().getClass(), Balancer.class);

            service.ensureCache("test", null).put("k1", "v1");
            // A still produces REPLICATING events for E, and E's partition of k1 then gets at
            // least one ack.
            await(() -> s_queueEvents.contains("A REPLICATING E test k1"));
            await(() -> service.getFederatedCacheControl().getReplicationStatus().getLastAck("E", nPid) >= 1);
            }
        finally
            {
            server.shutdown();
            }
        }

    // ----- inner class: Recorder -------------------------------------------

    /**
     * Records the federation events as "CLUSTER TYPE PARTICIPANT [CACHE KEY | LOCAL PID]"; on
     * REPLICATING it rejects the keys "rej*" and modifies the keys "mod*", on COMMITTING_REMOTE
     * it rejects the keys "keep*".
     */
    public static class Recorder
            implements EventInterceptor<Event<?>>
        {
        @Override
        public void onEvent(Event<?> event)
            {
            // The prefix is the name of the cluster whose service dispatched the event, plus the
            // event type. The casts expect an AbstractEvent from a
            // FederatedCacheServiceDispatcher.
            String sPrefix = ((FederatedCacheServiceDispatcher) ((AbstractEvent) event).getDispatcher())
                    .getService().getCluster().getClusterName() + ' ' + event.getType() + ' ';
            if (event instanceof FederatedConnectionEvent)
                {
                // Connection events add only the remote participant, such as "A DISCONNECTED B".
                s_queueEvents.add(sPrefix + ((FederatedConnectionEvent) event).getParticipantName());
                }
            else if (event instanceof FederatedPartitionEvent)
                {
                FederatedPartitionEvent evt = (FederatedPartitionEvent) event;
                // Example: "A SYNCED B A 5" for partition 5 synced from local A to B.
                s_queueEvents.add(sPrefix + evt.getParticipant() + ' ' + evt.getLocalParticipant() + ' ' + evt.getPartitionId());
                }
            else if (event instanceof FederatedChangeEvent)
                {
                FederatedChangeEvent evt = (FederatedChangeEvent) event;
                // getChanges maps each cache name to its change records, and each record gets one
                // entry.
                evt.getChanges().forEach((sCache, iter) ->
                    {
                    for (ChangeRecord<Object, Object> record : iter)
                        {
                        String sKey = String.valueOf(record.getKey());
                        s_queueEvents.add(sPrefix + evt.getParticipant() + ' ' + sCache + ' ' + sKey);
                        // Only the event type and the key prefix decide the action; any other key
                        // passes unchanged.
                        if (evt.getType() == FederatedChangeEvent.Type.REPLICATING && sKey.startsWith("rej"))
                            {
                            record.rejectChange();
                            }
                        else if (evt.getType() == FederatedChangeEvent.Type.REPLICATING && sKey.startsWith("mod"))
                            {
                            // The rewritten value is what B receives, while A's own entry stays as
                            // put.
                            record.setValue("modified");
                            }
                        else if (evt.getType() == FederatedChangeEvent.Type.COMMITTING_REMOTE && sKey.startsWith("keep"))
                            {
                            record.rejectChange();
                            }
                        }
                    });
                }
            }
        }

    // ----- inner class: Balancer -------------------------------------------

    /**
     * Remembers the service it is initialised with.
     */
    public static class Balancer
            implements FederatedServiceLoadBalancer
        {
        @Override
        public void init(FederatedCacheService service)
            {
            // Called by the service on its own thread, so the field is volatile.
            s_service = service;
            }

        static volatile FederatedCacheService s_service;
        }

    // ----- data members ----------------------------------------------------

    static final Queue<String> s_queueEvents = new ConcurrentLinkedQueue<>();
    }
