/*
 * Three loopback tests of the federation link. In the first, cluster C lists B as a participant,
 * but B's settings do not include C. B's refusal message must then appear as C's destination
 * error, and no data reaches B. In the second, a value bigger than the journal's maximum value
 * size is written while B is down, and it must arrive at B whole. In the third, backlog thresholds
 * are set through system properties while A starts, and a large value must raise BACKLOG_EXCESSIVE
 * and then BACKLOG_NORMAL. Each property is cleared in a finally block. BacklogRecorder reports
 * through the static list s_listBacklog.
 */
package com.tangosol.internal.federation.service;

import com.tangosol.coherence.component.Server;
import com.tangosol.internal.federation.service.destination.DestinationController;
import com.tangosol.net.NamedCache;
import com.tangosol.net.events.Event;
import com.tangosol.net.events.EventInterceptor;
import com.tangosol.net.events.federation.FederatedConnectionEvent;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.tangosol.internal.federation.service.FederatedPartitionedCacheTest.addresses;
import static com.tangosol.internal.federation.service.FederatedPartitionedCacheTest.await;
import static com.tangosol.internal.federation.service.FederatedPartitionedCacheTest.freePort;
import static com.tangosol.internal.federation.service.FederatedPartitionedCacheTest.settings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The handshake's refusal of an unknown cluster, segmented values and remote backlog events,
 * between participants on loopback.
 */
class FederationTransportTest
    {
    @Test
    void refusesUnknownCluster()
            throws IOException
        {
        String     sAddrs = addresses();
        Properties propsC = settings("C", sAddrs);
        // C names its own address on a free port, and B's default settings do not list C.
        propsC.setProperty("federation.participants", "B,C");
        propsC.setProperty("federation.participant.C.address", "127.0.0.1:" + freePort());
        Server serverB = new Server(settings("B", sAddrs));
        Server serverC = new Server(propsC);
        serverB.start();
        serverC.start();
        try
            {
            FederatedCacheControl controlC = serverC.getService().getFederatedCacheControl();

            // The put makes C connect to B, and the connection is then refused.
            serverC.getService().ensureCache("test", null).put("k1", "v1");
            // B's refusal, with its reason, reaches C
            await(() ->
                {
                // The controller for B may not exist yet, so a null controller only means keep
                // polling.
                DestinationController controller = controlC.getController("B");
                String sErr = controller == null ? null : controller.getDestination().getErrorDescription();
                return sErr != null && sErr.contains("Remote cluster 'C' is not configured as a federation participant");
                });
            // The refused link delivered nothing to B.
            assertNull(serverB.getService().ensureCache("test", null).get("k1"));
            }
        finally
            {
            serverB.shutdown();
            serverC.shutdown();
            }
        }

    @Test
    void segmentedValueArrivesWhole()
            throws IOException
        {
        String sAddrs  = addresses();
        Server serverA = new Server(settings("A", sAddrs));
        Server serverB = new Server(settings("B", sAddrs));
        // Set before A starts. With a 4096 limit, the 20000-character value cannot go into the
        // journal as one record.
        System.setProperty("journal.ram.maxvaluesize", "4096");
        try
            {
            serverA.start();
            FederatedPartitionedCache serviceA = serverA.getService();
            String                    sValue   = "x".repeat(20000);

            // B is not up yet, so the record waits in A's journal: as segments
            serviceA.ensureCache("test", null).put("big", sValue);
            // One put leaving more than one journal record shows that the value was split into
            // segments.
            assertTrue(serviceA.getFederatedCacheControl().getJournalRecordCache().size() > 1);

            serverB.start();
            NamedCache cacheB = serverB.getService().ensureCache("test", null);
            await(() -> sValue.equals(cacheB.get("big")));
            }
        finally
            {
            // Cleared so that later tests run with the default journal value size.
            System.clearProperty("journal.ram.maxvaluesize");
            serverA.shutdown();
            // B is shut down only when it has a service.
            if (serverB.getService() != null)
                {
                serverB.shutdown();
                }
            }
        }

    @Test
    void remoteBacklogRaisesEvents()
            throws IOException
        {
        String     sAddrs = addresses();
        Properties propsA = settings("A", sAddrs);
        propsA.setProperty("federation.participant.B.interceptors", BacklogRecorder.class.getName());
        Server serverA = new Server(propsA);
        Server serverB = new Server(settings("B", sAddrs));
        s_listBacklog.clear();

        // A's bus counts a frame of more than 64KB unsent to B as a backlog
        System.setProperty("socketbus.backlog.excessive", "65536");
        System.setProperty("socketbus.backlog.normal", "0");
        try
            {
            serverA.start();
            }
        finally
            {
            // Cleared as soon as A has started, so only A's bus uses these thresholds and B starts
            // with the defaults.
            System.clearProperty("socketbus.backlog.excessive");
            System.clearProperty("socketbus.backlog.normal");
            }
        serverB.start();
        try
            {
            // 200000 characters is far over the 65536 threshold, so sending it backs up A's bus to
            // B.
            String     sValue = "x".repeat(200_000);
            NamedCache cacheB = serverB.getService().ensureCache("test", null);

            serverA.getService().ensureCache("test", null).put("big", sValue);
            // The value arriving at B does not prove both events have come, so the list size is
            // polled too.
            await(() -> sValue.equals(cacheB.get("big")) && s_listBacklog.size() >= 2);
            assertEquals(List.of("BACKLOG_EXCESSIVE B", "BACKLOG_NORMAL B"), s_listBacklog.subList(0, 2));
            }
        finally
            {
            serverA.shutdown();
            serverB.shutdown();
            }
        }

    // ----- inner class: BacklogRecorder ------------------------------------

    /**
     * Records the backlog events of a participant as "TYPE PARTICIPANT".
     */
    public static class BacklogRecorder
            implements EventInterceptor<Event<?>>
        {
        @Override
        public void onEvent(Event<?> event)
            {
            // Only connection events whose type name starts with BACKLOG are kept; connect and
            // disconnect events are ignored.
            if (event instanceof FederatedConnectionEvent && event.getType().name().startsWith("BACKLOG"))
                {
                s_listBacklog.add(event.getType() + " " + ((FederatedConnectionEvent) event).getParticipantName());
                }
            }
        }

    // ----- data members ----------------------------------------------------

    static final List<String> s_listBacklog = new CopyOnWriteArrayList<>();
    }
