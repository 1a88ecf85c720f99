/*
 * Starts two in-process Servers, A and B, each told about both participants at free loopback
 * ports. It checks that the cache "test" replicates puts and removes in both directions, and that
 * A records an acknowledgement from B. A second test sets A's max-bandwidth for B to 0 and
 * requires 20 entries in 20 partitions to arrive within five seconds, which a cap of zero bytes
 * would prevent. Replication is asynchronous, so every check polls through await. Both servers are
 * shut down in finally, so they still stop when a check fails.
 */
package com.tangosol.internal.federation.service;

import com.tangosol.coherence.component.Server;
import com.tangosol.internal.federation.journal.PartitionAwareLong;
import com.tangosol.net.NamedCache;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Two participants, A and B, federating the cache "test" in one JVM over loopback.
 */
class FederatedPartitionedCacheTest
    {
    @Test
    void replicatesAndAcknowledges()
            throws IOException
        {
        // Both servers get the same address string, so each knows where it listens and where the
        // other listens.
        String sAddrs = addresses();
        Server serverA = new Server(settings("A", sAddrs));
        Server serverB = new Server(settings("B", sAddrs));
        serverA.start();
        serverB.start();
        try
            {
            FederatedPartitionedCache serviceA = serverA.getService();
            NamedCache                cacheA   = serviceA.ensureCache("test", null);
            NamedCache                cacheB   = serverB.getService().ensureCache("test", null);
            // The partition of "k1" on A is the one whose acknowledgement from B is awaited below.
            int                       nPid     = serviceA.getKeyPartition("k1");

            // a key that names its partition lands in it
            assertEquals(5, serviceA.getKeyPartition(new PartitionAwareLong(5, 9L)));

            cacheA.put("k1", "v1");
            await(() -> "v1".equals(cacheB.get("k1")));
            // Once B has applied the put, A's last acknowledgement from B for that partition
            // reaches at least 1.
            await(() -> serviceA.getFederatedCacheControl().getReplicationStatus().getLastAck("B", nPid) >= 1);

            cacheA.remove("k1");
            // The removal replicates as well: the key disappears from B, not just its value.
            await(() -> !cacheB.containsKey("k1"));

            // Replication also runs from B to A.
            cacheB.put("k2", "v2");
            await(() -> "v2".equals(cacheA.get("k2")));
            }
        finally
            {
            serverA.shutdown();
            serverB.shutdown();
            }
        }

    @Test
    void zeroMaxBandwidthDoesNotCap()
            throws IOException
        {
        String     sAddrs = addresses();
        Properties propsA = settings("A", sAddrs);
        // The property is set only on A, for A's link to B.
        propsA.setProperty("federation.participant.B.max-bandwidth", "0");
        Server serverA = new Server(propsA);
        Server serverB = new Server(settings("B", sAddrs));
        serverA.start();
        serverB.start();
        try
            {
            NamedCache cacheA = serverA.getService().ensureCache("test", null);
            NamedCache cacheB = serverB.getService().ensureCache("test", null);
            long       ldtStart = System.currentTimeMillis();

            // one entry in each of 20 partitions; a cap of zero bytes would send one batch a second
            for (int i = 0; i < 20; i++)
                {
                // PartitionAwareLong(i, 1) is placed in partition i, so the 20 keys fill
                // partitions 0 to 19 out of 31.
                cacheA.put(new PartitionAwareLong(i, 1L), "v" + i);
                }
            await(() -> cacheB.size() == 20);
            // Five seconds is far below the roughly 20 seconds that one batch a second would take
            // for 20 partitions.
            assertTrue(System.currentTimeMillis() - ldtStart < 5000L);
            }
        finally
            {
            serverA.shutdown();
            serverB.shutdown();
            }
        }

    // ----- helpers ---------------------------------------------------------

    static Properties settings(String sName, String sAddrs)
        {
        Properties props = new Properties();
        props.setProperty("cluster.name", sName);
        // With 31 partitions, the 20 explicit partition ids used above all exist.
        props.setProperty("service.partition-count", "31");
        props.setProperty("scheme.caches", "test");
        props.setProperty("federation.participants", "A,B");
        // The first address in the string belongs to A and the second to B.
        props.setProperty("federation.participant.A.address", sAddrs.split(",")[0]);
        props.setProperty("federation.participant.B.address", sAddrs.split(",")[1]);
        props.setProperty("federation.topologies", "Active");
        return props;
        }

    /**
     * @return two free loopback addresses, for A and B
     */
    static String addresses()
            throws IOException
        {
        return "127.0.0.1:" + freePort() + ",127.0.0.1:" + freePort();
        }

    /**
     * @return a free port not handed out before in this run: the system may hand the same port out twice in a row
     */
    static int freePort()
            throws IOException
        {
        while (true)
            {
            // Port 0 asks the system for any free port. try-with-resources closes the socket both
            // when the port is returned and when the loop repeats.
            try (ServerSocket socket = new ServerSocket(0))
                {
                // add returns false for a port that was handed out before, so the loop asks again
                // until it gets a new one.
                if (s_setPorts.add(socket.getLocalPort()))
                    {
                    return socket.getLocalPort();
                    }
                }
            }
        }

    static void await(BooleanSupplier condition)
        {
        // Each wait allows up to 30 seconds for the condition to hold.
        long ldtEnd = System.currentTimeMillis() + 30000L;
        while (!condition.getAsBoolean())
            {
            // The deadline is checked before each sleep, and the test fails with "timed out" once
            // it has passed.
            assertTrue(System.currentTimeMillis() < ldtEnd, "timed out");
            // Sleeps 20 ms between polls.
            LockSupport.parkNanos(20_000_000L);
            }
        }

    /**
     * The ports freePort has handed out.
     */
    private static final Set<Integer> s_setPorts = ConcurrentHashMap.newKeySet();
    }
