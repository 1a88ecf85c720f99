/*
 * Tests management of A's federation to B. Before each test, fresh servers A and B are started,
 * and FederationManager commands on A's control drive B's destination. Tests pause, stop, start
 * and replicate-all, then poll the destination MBean, A's journal cache and A's envelope cache.
 * The last test reads the Origin statistics that B keeps for arrivals from A. The servers are shut
 * down after each test, so no state carries over.
 */
package com.tangosol.internal.federation.service;

import com.tangosol.coherence.component.Server;
import com.tangosol.internal.federation.FederationManager;
import com.tangosol.internal.federation.journal.PartitionAwareLong;
import com.tangosol.internal.federation.service.destination.DestinationMBean;
import com.tangosol.internal.federation.service.management.Origin;
import com.tangosol.net.NamedCache;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.HashSet;

import static com.tangosol.internal.federation.service.FederatedPartitionedCacheTest.addresses;
import static com.tangosol.internal.federation.service.FederatedPartitionedCacheTest.await;
import static com.tangosol.internal.federation.service.FederatedPartitionedCacheTest.settings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Destinations driven through the FederationManager, the journal's collection, and the Origin's
 * statistics, on participants A and B.
 */
class ManagementTest
    {
    @BeforeEach
    void startServers()
            throws IOException
        {
        String sAddrs = addresses();
        m_serverA = new Server(settings("A", sAddrs));
        m_serverB = new Server(settings("B", sAddrs));
        m_serverA.start();
        m_serverB.start();
        m_controlA = m_serverA.getService().getFederatedCacheControl();
        m_cacheA   = m_serverA.getService().ensureCache("test", null);
        m_cacheB   = m_serverB.getService().ensureCache("test", null);
        m_mgr      = new FederationManager(m_controlA);
        // The MBean of A's destination B, giving the state and statistics the tests poll.
        m_dest     = m_controlA.getController("B").getDestination();
        }

    @AfterEach
    void stopServers()
        {
        m_serverA.shutdown();
        m_serverB.shutdown();
        }

    @Test
    void stateChangesReachDestination()
        {
        m_cacheA.put("k1", "v1");
        await(() -> "v1".equals(m_cacheB.get("k1")));

        // While B is stopped, A's journal drops to empty and k2 is not kept for B.
        m_mgr.stop("B");
        await(() -> "STOPPED".equals(m_dest.getState()));
        m_cacheA.put("k2", "v2");
        await(() -> journal().size() == 0);
        assertFalse(m_cacheB.containsKey("k2"));

        // a start from STOPPED replicates all
        m_mgr.start("B");
        // The start from STOPPED replicates all, which delivers k2.
        await(() -> "v2".equals(m_cacheB.get("k2")) && m_dest.getReplicateAllPercentComplete() == 100);

        // a pause keeps the connection and holds the changes
        m_mgr.pause("B");
        await(() -> "PAUSED".equals(m_dest.getState()));
        m_cacheA.put("k3", "v3");
        // A paused destination counts the new k3 as one backlogged record.
        await(() -> m_dest.getCurrentRecordsBacklogged() == 1);
        // While paused, the destination still reports a member, so the connection was kept.
        assertNotEquals("N/A", m_dest.getMember());
        assertFalse(m_cacheB.containsKey("k3"));
        m_mgr.start("B");
        await(() -> "v3".equals(m_cacheB.get("k3")));

        // k1, the two records the start replicated, and k3: the sender counts each after B may apply it
        await(() -> m_dest.getTotalRecordsSent() == 4);
        // After the reset the count starts from zero. The following replicate-all then sends
        // exactly the three current entries: k1, k2 and k3.
        m_dest.resetStatistics();
        assertEquals(0, m_dest.getTotalRecordsSent());
        m_mgr.replicateAll("B");
        await(() -> m_dest.getReplicateAllPercentComplete() == 100 && m_dest.getTotalRecordsSent() == 3);
        assertTrue(m_dest.getTotalBytesSent() > 0);
        assertEquals(32, m_dest.reportPerPartitionBacklog().split("\n").length);
        }

    @Test
    void replicateAllCountsEachRun()
        {
        m_cacheA.put("k1", "v1");
        await(() -> "v1".equals(m_cacheB.get("k1")));
        // Each replicate-all run covers every partition of A's service, and cParts is that count.
        int cParts = m_controlA.getCacheService().getPartitionCount();

        // a run started while another goes on counts both, and both complete
        m_mgr.pause("B");
        await(() -> "PAUSED".equals(m_dest.getState()));
        // Two runs are queued while paused, so both start together once B is started.
        m_mgr.replicateAll("B");
        m_mgr.replicateAll("B");
        m_mgr.start("B");
        await(() -> m_dest.getReplicateAllPercentComplete() == 100);
        // Both runs are counted: 2 × cParts partitions completed.
        assertEquals(2 * cParts, m_dest.getReplicateAllPartitionCompletedCount());

        // a run after a finished one counts afresh
        long ldtStart = System.currentTimeMillis();
        m_mgr.replicateAll("B");
        // The new run counts cParts partitions again, not on top of the 2 × cParts before.
        assertEquals(cParts, m_dest.getReplicateAllPartitionCount());
        await(() -> m_dest.getReplicateAllPercentComplete() == 100);
        assertTrue(m_dest.getReplicateAllTotalTime() <= System.currentTimeMillis() - ldtStart);
        }

    @Test
    void collectsAcknowledgedRecords()
        {
        // While paused, each of the 20 puts leaves one journal record and one envelope in A.
        m_mgr.pause("B");
        await(() -> "PAUSED".equals(m_dest.getState()));
        for (int i = 0; i < 20; i++)
            {
            m_cacheA.put("k" + i, "v" + i);
            }
        assertEquals(20, journal().size());
        assertEquals(20, envelopeCount());

        m_mgr.start("B");
        await(() -> "v19".equals(m_cacheB.get("k19")));
        // Once B acknowledges, A drops the journal records and the envelopes.
        await(() -> journal().size() == 0 && envelopeCount() == 0);
        }

    @Test
    void sweepsOrphansWhenAllStopped()
        {
        m_mgr.pause("B");
        await(() -> "PAUSED".equals(m_dest.getState()));
        m_cacheA.put("k1", "v1");

        // drop the envelope: its journal record is left to the orphan sweep
        NamedCache cacheEnv = m_controlA.getEnvelopeCache();
        // The keys are copied first so the envelope cache is not changed while its key set is
        // being streamed. Only PartitionAwareLong keys are envelopes.
        new HashSet<Object>(cacheEnv.keySet()).stream().filter(o -> o instanceof PartitionAwareLong).forEach(cacheEnv::remove);
        assertEquals(1, journal().size());

        // Stopping the only destination leaves the orphaned journal record to the sweep, which
        // empties the journal.
        m_mgr.stop("B");
        await(() -> journal().size() == 0);
        }

    @Test
    void originCountsArrivals()
        {
        for (int i = 0; i < 3; i++)
            {
            m_cacheA.put("k" + i, "v" + i);
            }
        // B's record of what it received from A; its counts must match what A's destination sent.
        Origin origin = m_serverB.getService().getFederatedCacheControl().ensureOrigin("A");
        await(() -> origin.getTotalRecordsReceived() == 3 && origin.getTotalBytesReceived() == m_dest.getTotalBytesSent()
                && origin.getTotalMsgUnacked() == 0
                && origin.getTotalMsgReceived() == m_dest.getTotalMsgSent());
        assertEquals(3, origin.getTotalEntriesReceived());
        assertEquals(1, origin.getCurrentConnectionCount());
        // The member map holds one entry, which names cluster A.
        assertTrue(origin.getMapMembers().values().iterator().next().contains("ClusterName=A"));

        origin.resetStatistics();
        // A sum of zero checks all reset counters and the apply-time percentile in one assertion.
        assertEquals(0, origin.getTotalRecordsReceived() + origin.getTotalEntriesReceived()
                + origin.getTotalMsgReceived() + origin.getTotalBytesReceived() + origin.getMsgApplyTimePercentileMillis());
        }

    // ----- helpers ---------------------------------------------------------

    private NamedCache journal()
        {
        // The journal is a cache on A's service, found by its name from the control.
        return m_serverA.getService().ensureCache(m_controlA.getJournalCacheName(), null);
        }

    private long envelopeCount()
        {
        // Envelopes are the PartitionAwareLong keys of the envelope cache, and other keys are left
        // out of the count.
        return m_controlA.getEnvelopeCache().keySet().stream().filter(o -> o instanceof PartitionAwareLong).count();
        }

    // ----- data members ----------------------------------------------------

    private Server                m_serverA;
    private Server                m_serverB;
    private FederatedCacheControl m_controlA;
    private NamedCache            m_cacheA;
    private NamedCache            m_cacheB;
    private FederationManager     m_mgr;
    private DestinationMBean      m_dest;
    }
