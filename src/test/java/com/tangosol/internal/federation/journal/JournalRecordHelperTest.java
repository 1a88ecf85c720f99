package com.tangosol.internal.federation.journal;

import com.tangosol.coherence.component.Server;
import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.internal.federation.service.FederatedPartitionedCache;

import org.junit.jupiter.api.Test;

import java.util.Properties;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class JournalRecordHelperTest
    {
    /**
     * A change too big for the journal's value limit is journaled by the interceptor as segments,
     * which the envelope aggregator (and the control's replay) join into the same record.
     */
    @Test
    void splitAndJoin()
        {
        System.setProperty("journal.ram.maxvaluesize", "300");
        Properties props = new Properties();
        props.setProperty("cluster.name", "A");
        props.setProperty("scheme.caches", "test");
        props.setProperty("federation.participants", "A,B");
        props.setProperty("federation.participant.A.address", "127.0.0.1:7791");
        props.setProperty("federation.participant.B.address", "127.0.0.1:7792");
        props.setProperty("federation.topologies", "Active");
        props.setProperty("federation.topology.Active.groups", "Pair");
        props.setProperty("federation.topology.Active.group.Pair.senders", "A,B");

        Server server = new Server(props);
        server.start();
        try
            {
            FederatedPartitionedCache service = server.getService();
            FederatedCacheControl     control = service.getFederatedCacheControl();
            String                    sValue  = "x".repeat(1000);
            PartitionAwareLong        keyEnv  = new PartitionAwareLong(service.getKeyPartition("big"), 1L);

            service.ensureCache("test", null).put("big", sValue);
            assertTrue(control.getJournalRecordCache().size() > 3);

            EnvelopeAggregator.Result result = (EnvelopeAggregator.Result) control.getEnvelopeCache()
                    .aggregate(Set.of(keyEnv), new EnvelopeAggregator(service.getBackingMapManagerContext()));
            JournalRecordEntry entry = result.getMap().get(keyEnv).getEntrySet().iterator().next();
            entry.setContext(service.getBackingMapManagerContext());
            assertEquals("big", entry.getKey());
            assertEquals(sValue, entry.getValue());
            assertEquals("A", entry.getSourceParticipant());

            control.onPartitionRecovered(keyEnv.getPartitionId(), false);
            }
        finally
            {
            server.shutdown();
            System.clearProperty("journal.ram.maxvaluesize");
            }
        }
    }
