package com.tangosol.internal.federation.service;

import com.tangosol.internal.federation.Federation;
import com.tangosol.internal.federation.FederationTest;
import com.tangosol.internal.federation.journal.JournalRecordEntry;
import com.tangosol.internal.federation.topology.Topology;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.util.Binary;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.BitSet;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Routing of journal entries with the Federation of {@link FederationTest#settings()}.
 */
class RoutingTest
    {
    @Test
    void targets()
        {
        // B repeats to A and C; C only receives; in "All" everyone sends to the others
        assertEquals(bits(0, 2), metadata(federation("B"), "Hub").getTargetParticipants());
        assertEquals(bits(), metadata(federation("C"), "Hub").getTargetParticipants());
        assertEquals(bits(0, 1), metadata(federation("C"), "All").getTargetParticipants());
        }

    @Test
    void distributionFilter()
        {
        Federation         federation = federation("B");
        DistributionFilter filterHub  = new DistributionFilter("C", "B");

        // local entries go to the target, the target's own never go back to it
        assertTrue(filterHub.evaluateEntry(entry("B", metadata(federation, "Hub"))));
        assertFalse(filterHub.evaluateEntry(entry("C", metadata(federation, "Hub"))));

        // a third participant's entry is forwarded only by a repeater
        assertTrue(filterHub.evaluateEntry(entry("A", metadata(federation, "Hub"))));
        assertFalse(filterHub.evaluateEntry(entry("A", metadata(federation, "All"))));
        }

    // ----- helpers --------------------------------------------------------

    static Federation federation(String sLocal)
        {
        return new Federation(sLocal, FederationTest.settings());
        }

    /**
     * The metadata of a cache in the topology, built as FederatedBackingMapManager does.
     */
    static FederatedCacheMetadata metadata(Federation federation, String sTopology)
        {
        FederatedCacheMetadata metadata = new FederatedCacheMetadata("test");
        for (Topology.Group group : federation.findTopology(sTopology).getGroups())
            {
            for (String sParticipant : group.getParticipants())
                {
                metadata.addParticipantMetadata(federation, sParticipant,
                        new FederatedCacheMetadata.ParticipantMetadata("test",
                                group.getRoleParticipants().get(Topology.Role.SENDER),
                                group.getRoleParticipants().get(Topology.Role.REPEATER)));
                }
            }
        return metadata;
        }

    /**
     * A journal entry of cache "test" from the participant, whose manager has the metadata.
     */
    static JournalRecordEntry entry(String sSource, FederatedCacheMetadata metadata)
        {
        FederatedBackingMapManager mgr = new FederatedBackingMapManager(null)
            {
            @Override
            public FederatedCacheMetadata ensureMetadata(String sCache)
                {
                return metadata;
                }
            };
        BackingMapManagerContext ctx = (BackingMapManagerContext) Proxy.newProxyInstance(
                RoutingTest.class.getClassLoader(), new Class[] {BackingMapManagerContext.class},
                (proxy, method, aoArg) -> method.getName().equals("getManager") ? mgr : null);
        return new JournalRecordEntry("test", new Binary(new byte[] {1}), null, null, ctx, sSource, 0L);
        }

    static BitSet bits(int... anBit)
        {
        BitSet bits = new BitSet();
        for (int n : anBit)
            {
            bits.set(n);
            }
        return bits;
        }
    }
