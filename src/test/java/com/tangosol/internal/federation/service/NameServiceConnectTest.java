/*
 * Checks that participants configured with direct-connect=false find each other's federation
 * endpoint through name-service addresses. The first test gives A and B name services and checks
 * replication both ways. In the second, B's name-service address is a standalone NameServiceServer
 * that has not yet bound the looked-up service. A must report the lookup error without entering
 * ERROR, and it must connect once the name is bound.
 */
package com.tangosol.internal.federation.service;

import com.tangosol.coherence.component.Server;
import com.tangosol.internal.federation.service.destination.DestinationController;
import com.tangosol.net.NameServiceServer;
import com.tangosol.net.NamedCache;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.Properties;

import static com.tangosol.internal.federation.service.FederatedPartitionedCacheTest.addresses;
import static com.tangosol.internal.federation.service.FederatedPartitionedCacheTest.await;
import static com.tangosol.internal.federation.service.FederatedPartitionedCacheTest.freePort;
import static com.tangosol.internal.federation.service.FederatedPartitionedCacheTest.settings;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

/**
 * Participants A and B that reach each other through their name services (direct-connect=false).
 */
class NameServiceConnectTest
    {
    @Test
    void connectsThroughNameService()
            throws IOException
        {
        String sAddrs = addresses();
        // nsSettings splits this list: its first address is A's name service and its second is
        // B's.
        String sNs    = addresses();
        Server serverA = new Server(nsSettings("A", sAddrs, sNs));
        Server serverB = new Server(nsSettings("B", sAddrs, sNs));
        serverA.start();
        serverB.start();
        try
            {
            NamedCache cacheA = serverA.getService().ensureCache("test", null);
            NamedCache cacheB = serverB.getService().ensureCache("test", null);

            cacheA.put("k1", "v1");
            await(() -> "v1".equals(cacheB.get("k1")));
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
    void retriesFailedLookup()
            throws IOException
        {
        String            sAddrs = addresses();
        int               nPort  = freePort();
        NameServiceServer nsB    = new NameServiceServer(nPort);
        // A's own name service is on a fresh port, and B's entry points at nsB. B itself uses
        // plain settings.
        Server            serverA = new Server(nsSettings("A", sAddrs, "127.0.0.1:" + freePort() + ",127.0.0.1:" + nPort));
        Server            serverB = new Server(settings("B", sAddrs));
        nsB.start();
        serverA.start();
        serverB.start();
        try
            {
            FederatedPartitionedCache serviceA = serverA.getService();
            NamedCache                cacheB   = serverB.getService().ensureCache("test", null);

            // B's name service does not know the service A looks up
            serviceA.ensureCache("test", null).put("k1", "v1");
            await(() ->
                {
                DestinationController controller = serviceA.getFederatedCacheControl().getController("B");
                String sErr = controller == null ? null : controller.getDestination().getErrorDescription();
                return sErr != null && sErr.contains("NameService has no service FederatedCache");
                });
            // The failed lookup is recorded but does not put the controller into ERROR, so A keeps
            // trying.
            assertNotEquals(DestinationController.State.ERROR,
                    serviceA.getFederatedCacheControl().getController("B").getState());

            // A keeps retrying: once the name is bound it connects and replicates
            nsB.bind("FederatedCache", serverB.getService().getBusEndPoint());
            await(() -> "v1".equals(cacheB.get("k1")));
            }
        finally
            {
            serverA.shutdown();
            serverB.shutdown();
            nsB.shutdown();
            }
        }

    // ----- helpers ---------------------------------------------------------

    private static Properties nsSettings(String sName, String sAddrs, String sNs)
        {
        Properties props = settings(sName, sAddrs);
        // Both servers get the same addresses for A and B, so each knows where to look up the
        // other.
        props.setProperty("federation.participant.A.nameservice-address", sNs.split(",")[0]);
        props.setProperty("federation.participant.B.nameservice-address", sNs.split(",")[1]);
        props.setProperty("federation.participant.A.direct-connect", "false");
        props.setProperty("federation.participant.B.direct-connect", "false");
        return props;
        }
    }
