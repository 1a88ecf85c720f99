/*
 * Exercises recovery end to end on a local partitioned service, then takes its parts one at a
 * time. A TransactionalService records two writes as made by member 2; after that member leaves,
 * the write given version 7 is kept and the write given null is gone, and no recovery rows or
 * locks remain. A departure of the local member, and a departure after the cluster has shut down,
 * recover nothing. RecoveryFilter, XidExtractor and RecoveryProcessor are then checked alone.
 * State is reached through LocalMemberState by service name, so each test uses its own name to
 * keep the tests apart.
 */
package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.component.net.LocalCluster;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.service.PartitionedCache;
import com.tangosol.coherence.component.transaction.TransactionalService;
import com.tangosol.coherence.transaction.internal.RecoveryManager.RecoveryFilter;
import com.tangosol.coherence.transaction.internal.RecoveryManager.RecoveryProcessor;
import com.tangosol.coherence.transaction.internal.RecoveryManager.XidExtractor;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.Schema;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;
import com.tangosol.io.pof.SimplePofContext;
import com.tangosol.net.MemberEvent;
import com.tangosol.util.ExternalizableHelper;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Recovery of a departed member's transactions through {@link RecoveryManager}, then the rules it
 * rests on: {@link RecoveryFilter}, {@link XidExtractor} and {@link RecoveryProcessor}.
 */
public class RecoveryManagerTest
    {
    @Test
    public void shouldCommitOrRollBackDepartedMembersTransactions()
            throws Exception
        {
        LocalCluster     cluster = new LocalCluster("T", new Properties());
        PartitionedCache service = new PartitionedCache("RecoveryTest", cluster, 7, new SimplePofContext());
        service.start();
        // Only the cache "fruit" is handled transactionally.
        TransactionalService txService = new TransactionalService(service, Set.of("fruit"));
        Member    memberGone = new Member(2, "T");
        // write returns the transaction's xid; the version given here, 7, is the one expected in
        // the versions table after recovery.
        SimpleXid xidCommit  = txService.write(memberGone, "fruit", Map.of("apple", "red"), 7L);
        SimpleXid xidRoll    = txService.write(memberGone, "fruit", Map.of("fig", "purple"), null);
        Schema    schema     = txService.getContext().getSchema();
        // Rows are keyed by the synthetic key together with the xid, so the expected key must be
        // built from the same xid that write returned.
        XidSyntheticKey keyCommit = new XidSyntheticKey(new SyntheticKey("apple"), xidCommit);

        // Recovery runs asynchronously, so awaitIdle waits for it. The local member leaving starts
        // no recovery, and both uncommitted rows stay.
        txService.memberLeft(new MemberEvent(service, MemberEvent.MEMBER_LEFT, cluster.getLocalMember()));
        txService.awaitIdle();
        assertEquals(2, schema.getValuesTableByName("fruit", null).size());

        // Member 2's departure recovers both of its transactions. The versioned row stays with
        // version 7 and the other row is removed. The recovery table is emptied, the lock is
        // released, and the recovered count of 2 counts both transactions.
        txService.memberLeft(new MemberEvent(service, MemberEvent.MEMBER_LEFT, memberGone));
        txService.awaitIdle();
        assertEquals(Map.of(keyCommit, "red"), Map.copyOf(schema.getValuesTableByName("fruit", null)));
        assertEquals(Map.of(keyCommit, 7L), Map.copyOf(schema.getVersionsTableByName("fruit", null)));
        assertTrue(schema.getRecoveryTable().isEmpty());
        assertFalse(isLocked("RecoveryTest", keyCommit));
        assertEquals(2, LocalMemberState.getMemberState("RecoveryTest").getJmxStats().getRecoveredCount());

        Member member3 = new Member(3, "T");
        txService.write(member3, "fruit", Map.of("lime", "green"), 9L);
        // With the cluster shut down, member 3's departure recovers nothing, so the values table
        // holds the apple row plus the unrecovered lime row: 2 rows.
        cluster.shutdown();
        txService.memberLeft(new MemberEvent(service, MemberEvent.MEMBER_LEFT, member3));
        txService.awaitIdle();
        assertEquals(2, schema.getValuesTableByName("fruit", null).size());
        }

    @Test
    public void shouldMatchLockedKeysOfRecoveredBlocks()
        {
        // The xid id holds the block id shifted left by BLOCK_BITS, plus 1, so getBlockId gives
        // back 5.
        SimpleXid       xid = new SimpleXid((5L << SimpleXid.BLOCK_BITS) + 1);
        XidSyntheticKey key = new XidSyntheticKey(new SyntheticKey("apple"), xid);
        RecoveryFilter  filter = new RecoveryFilter("FilterTest", Set.of(5L));

        assertEquals(5L, xid.getBlockId());
        // The block matches, but no lock is recorded yet in the key's partition, so the filter
        // rejects the key.
        assertFalse(filter.evaluateExtracted(key));
        LocalMemberState.getMemberState("FilterTest").getLocalPartitionState(key.getSyntheticKey().getPartition())
                .getDependencyManager().addDependency("fruit", key);
        assertTrue(filter.evaluateExtracted(key));
        // The deserialized copy keeps the service name and the block set, and evaluateEntry judges
        // the entry by its key.
        assertTrue(((RecoveryFilter) ExternalizableHelper.fromBinary(ExternalizableHelper.toBinary(filter)))
                .evaluateEntry(Map.entry(key, "red")));
        // Block 5 is not in the set {6}, so the key is rejected even though it is locked.
        assertFalse(new RecoveryFilter("FilterTest", Set.of(6L)).evaluateExtracted(key));
        }

    @Test
    public void shouldExtractXidId()
        {
        XidExtractor extractor = new XidExtractor();

        assertEquals(42L, extractor.extract(new XidSyntheticKey(new SyntheticKey("apple"), new SimpleXid(42))));
        // A key with no xid, and an object that is not an XidSyntheticKey, both give null rather
        // than an exception.
        assertNull(extractor.extract(new XidSyntheticKey(new SyntheticKey("apple"), null)));
        assertNull(extractor.extract("apple"));
        }

    @Test
    public void shouldMarkBlocksForRecovery()
        {
        RecoveryProcessor processor = new RecoveryProcessor("ProcessorTest");
        processor.addBlocks(Set.of(3L, 4L));
        // The copy is run, not the original, so the service name and blocks must survive
        // serialization. addBlocks alone marks nothing.
        RecoveryProcessor copy = (RecoveryProcessor) ExternalizableHelper.fromBinary(ExternalizableHelper.toBinary(processor));

        assertFalse(LocalMemberState.getMemberState("ProcessorTest").isMarkedForRecovery(3L));
        // Marking does not depend on the entries passed: an empty set still marks every added
        // block, and the call returns null.
        assertNull(copy.processAll(Set.of()));
        assertTrue(LocalMemberState.getMemberState("ProcessorTest").isMarkedForRecovery(3L));
        assertTrue(LocalMemberState.getMemberState("ProcessorTest").isMarkedForRecovery(4L));
        assertFalse(LocalMemberState.getMemberState("ProcessorTest").isMarkedForRecovery(5L));
        }

    /**
     * @return true if the row's partition still holds a lock of the row's transaction
     */
    private static boolean isLocked(String sService, XidSyntheticKey key)
        {
        // The transaction's lock is found as a dependency on its xid in the partition that owns
        // the row's key.
        return LocalMemberState.getMemberState(sService).getLocalPartitionState(key.getSyntheticKey().getPartition())
                .getDependencyManager().containsDependency((SimpleXid) key.getXid());
        }
    }
