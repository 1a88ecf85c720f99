/*
 * Checks the federation wire protocol: versioning of the message factory, and round trips through
 * the federation POF context of connect requests and results, responses, replicate messages and
 * their acknowledgements. roundTrip serializes a message and reads its top-level type id from a
 * single-buffer BufferSequence, as a receiving bus does before deserializing. Each message must
 * therefore both lead with its own TYPE_ID and read back intact. One case swaps the process-wide
 * cluster through CacheFactory.setCluster and restores it in finally, because whether a
 * ConnectRequest.Result comes back with a member depends on whether its cluster name matches the
 * current cluster.
 */
package com.tangosol.internal.federation.protocol;

import com.oracle.common.io.BufferSequence;
import com.tangosol.coherence.component.net.LocalCluster;
import com.tangosol.internal.federation.journal.JournalRecord;
import com.tangosol.internal.federation.journal.JournalRecordEntry;
import com.tangosol.internal.federation.journal.PartitionAwareLong;
import com.tangosol.internal.federation.service.FederationPofContext;
import com.tangosol.internal.federation.service.bus.FederationMessagePreflight;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.Cluster;
import com.tangosol.net.messaging.Protocol;
import com.tangosol.util.Binary;
import com.tangosol.util.ExternalizableHelper;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class FederationProtocolTest
    {
    @Test
    void versionRule()
        {
        FederationProtocol protocol = new FederationProtocol();
        Protocol.MessageFactory factory = protocol.getMessageFactory(1);

        // Each version gets one factory, which is cached and handed out again.
        assertSame(factory, protocol.getMessageFactory(1));
        // Only version 1 is accepted: both 0 and 2 are refused.
        assertThrows(IllegalArgumentException.class, () -> protocol.getMessageFactory(0));
        assertThrows(IllegalArgumentException.class, () -> protocol.getMessageFactory(2));

        AbstractFederationMessage message = (AbstractFederationMessage) factory.createMessage(ReplicateMessage.TYPE_ID);
        assertInstanceOf(ReplicateMessage.class, message);
        assertEquals(1, message.getImplVersion());
        assertInstanceOf(FederationResponse.class, factory.createMessage(FederationResponse.TYPE_ID));
        // A type id that the factory does not know is refused instead of producing a message.
        assertThrows(IllegalArgumentException.class, () -> factory.createMessage(999));
        }

    @Test
    void roundTrips() throws IOException
        {
        ConnectRequest request = new ConnectRequest();
        request.setId(7L);
        request.setCurrentVersion(1);
        request.setSupportedVersion(1);
        request.setClusterName("A");
        // A default Member is enough for the member to come back non-null.
        request.setMember(new com.tangosol.coherence.component.net.Member());
        ConnectRequest request2 = roundTrip(request, ConnectRequest.TYPE_ID);
        assertEquals(7L, request2.getId());
        assertEquals("A", request2.getClusterName());
        assertNotNull(request2.getMember());

        ConnectRequest.Result result = new ConnectRequest.Result();
        result.setClusterName("B");
        result.setProtocolVersion(1);
        result.setServiceName("FederatedCache");
        result.setMember(new com.tangosol.coherence.component.net.Member());
        ConnectRequest.Result result2 = roundTrip(result, ConnectRequest.Result.TYPE_ID);
        assertEquals("B", result2.getClusterName());
        assertEquals("FederatedCache", result2.getServiceName());

        // a result for another cluster than this member's carries no member, and reads back so
        Cluster clusterPrev = CacheFactory.setCluster(new LocalCluster("A", new Properties()));
        try
            {
            ConnectRequest.Result resultOther = new ConnectRequest.Result();
            resultOther.setClusterName("B");
            // The result names cluster B while the current cluster is named A, and it reads back
            // with no member.
            assertNull(((ConnectRequest.Result) roundTrip(resultOther, ConnectRequest.Result.TYPE_ID)).getMember());
            }
        finally
            {
            CacheFactory.setCluster(clusterPrev);
            }

        FederationResponse response = new FederationResponse();
        response.setRequestId(7L);
        response.setResult(result);
        // The nested result is serialized inside the response and comes back as a
        // ConnectRequest.Result.
        FederationResponse response2 = roundTrip(response, FederationResponse.TYPE_ID);
        assertEquals(7L, response2.getRequestId());
        assertFalse(response2.isFailure());
        assertEquals("B", ((ConnectRequest.Result) response2.getResult()).getClusterName());

        PartitionAwareLong first = new PartitionAwareLong(3, 10L);
        PartitionAwareLong last  = new PartitionAwareLong(3, 11L);
        ReplicateMessage   msg   = new ReplicateMessage();
        // A journal entry for cache "test" with a one-byte key and a one-byte value, from
        // participant "A".
        JournalRecordEntry entry = new JournalRecordEntry("test", new Binary(new byte[] {1}), new Binary(new byte[] {2}),
                                                          null, null, "A", 0L);
        msg.setFirst(first);
        msg.setLast(last);
        // The single record is keyed by last, which is what the assertions on the key check.
        msg.setRecords(List.of(new AbstractMap.SimpleEntry<>(last, new JournalRecord(Set.of(entry)))));
        msg.setEntryCount(1);
        msg.setBatchPendingMillis(5L);
        ReplicateMessage msg2 = roundTrip(msg, ReplicateMessage.TYPE_ID);
        assertEquals(first, msg2.getFirst());
        // The record count comes from the records list: one record in, one record back.
        assertEquals(1, msg2.getRecordCount());
        Map.Entry<PartitionAwareLong, JournalRecord> record = msg2.getRecords().get(0);
        assertEquals(last, record.getKey());
        assertEquals(new Binary(new byte[] {1}), record.getValue().getEntrySet().iterator().next().getBinaryKey());
        assertEquals(5L, msg2.getBatchPendingMillis());

        ReplicateAckMessage ack = new ReplicateAckMessage();
        // The ack takes its range from the replicate message, so its last equals the message's
        // last.
        ack.applyReplicateRequest(msg);
        ack.setAction(ReplicateAckMessage.Action.REJECTED);
        ack.setError(new IllegalStateException("no"));
        ReplicateAckMessage ack2 = roundTrip(ack, ReplicateAckMessage.TYPE_ID);
        assertEquals(ReplicateAckMessage.Action.REJECTED, ack2.getAction());
        assertEquals(last, ack2.getLast());
        // The error only has to travel; its type is not compared after deserialization.
        assertNotNull(ack2.getError());
        }

    /**
     * Serialize and deserialize through the federation POF context, checking
     * the type id that leads the stream, as the receiving bus reads it.
     */
    static <T> T roundTrip(Object o, int nTypeId) throws IOException
        {
        Binary bin = ExternalizableHelper.toBinary(o, FederationPofContext.INSTANCE);
        // A read-only view of the serialized bytes as one buffer. getBuffer ignores its index
        // because the count is 1, and wraps a fresh byte array on each call.
        BufferSequence seq = new BufferSequence()
            {
            public long getLength()
                {
                return bin.length();
                }
            public int getBufferCount()
                {
                return 1;
                }
            public ByteBuffer getBuffer(int i)
                {
                return ByteBuffer.wrap(bin.toByteArray());
                }
            // There is nothing to release, since the buffers only wrap a heap array.
            public void dispose()
                {
                }
            };
        // The type id is read from the raw bytes without deserializing, as the bus preflight does.
        assertEquals(nTypeId, FederationMessagePreflight.readTopLevelTypeId(seq));
        // The cast is unchecked. T is inferred from the caller's assignment, so a mismatched class
        // and type id fails with a ClassCastException at the call site.
        return (T) ExternalizableHelper.fromBinary(bin, FederationPofContext.INSTANCE);
        }
    }
