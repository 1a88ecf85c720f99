/*
 * Turns partitioned-cache events into federation work for one federated cache service: committing
 * transactions become journal records, partition transfers become control callbacks, and
 * unsolicited commits are forwarded as post-commit inserts. On a commit, journal-enabled entries
 * of federated caches are grouped by partition. For local transactions, change events and
 * destination statistics come first. Each partition's surviving non-synthetic entries are then
 * filtered per destination and written as one journal record, or several segments if it is too
 * large. An envelope entry keyed by a per-partition counter points at that record. All state lives
 * in the control and the filter taken from the component at construction.
 */
package com.tangosol.internal.federation.service;

import com.oracle.common.collections.PredicateIterator;
import com.tangosol.coherence.federation.ChangeRecord;
import com.tangosol.internal.federation.conflict.FederatedChangeRecord;
import com.tangosol.internal.federation.journal.AckKey;
import com.tangosol.internal.federation.journal.JournalRecord;
import com.tangosol.internal.federation.journal.JournalRecordEntry;
import com.tangosol.internal.federation.journal.JournalRecordHelper;
import com.tangosol.internal.federation.journal.PartitionAwareLong;
import com.tangosol.internal.federation.protocol.PartitionStreamId;
import com.tangosol.internal.federation.service.destination.DestinationController;
import com.tangosol.internal.federation.service.tracker.JournalReplicationStatus;
import com.tangosol.internal.federation.util.JournalTrace;
import com.tangosol.net.BackingMapContext;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.net.cache.BinaryMemoryCalculator;
import com.tangosol.net.events.Event;
import com.tangosol.net.events.EventInterceptor;
import com.tangosol.net.events.federation.FederatedChangeEvent;
import com.tangosol.net.events.partition.TransactionEvent;
import com.tangosol.net.events.partition.TransferEvent;
import com.tangosol.net.events.partition.UnsolicitedCommitEvent;
import com.tangosol.net.events.partition.cache.EntryEvent;
import com.tangosol.net.partition.SimplePartitionKey;
import com.tangosol.util.Binary;
import com.tangosol.util.BinaryEntry;
import com.tangosol.util.ImmutableArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A partitioned-cache event interceptor that creates journal records, listens
 * for partition events and invokes {@link FederatedCacheControl} logic.
 */
public class FederatedCacheInterceptor
        implements EventInterceptor
    {
    /**
     * Construct a {@code FederatedCacheInterceptor} for a {@link FederatedCacheComponent}.
     *
     * @param component  the {@link FederatedCacheComponent}
     */
    public FederatedCacheInterceptor(FederatedCacheComponent component)
        {
        // Both fields are fixed for the life of the interceptor; the component must already hold
        // its control here, since the filter is read from it on the next line.
        f_control       = component.getFederatedCacheControl();
        f_journalFilter = f_control.getJournalRecordFilter();
        }

    // ----- EventInterceptor interface -------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public void onEvent(Event event)
        {
        // Events of any other type are ignored. Because this is an if/else chain, an event
        // implementing more than one of these interfaces is handled only by the first matching
        // branch.
        if (event instanceof TransactionEvent)
            {
            onTransactionEvent((TransactionEvent) event);
            }
        else if (event instanceof EntryEvent)
            {
            // Every entry event is passed on whole, as its entry set, with no check of event type
            // or cache here.
            onEnvelopeCacheRecordInserted((EntryEvent) event);
            }
        else if (event instanceof TransferEvent)
            {
            onPartitionEvent((TransferEvent) event);
            }
        else if (event instanceof UnsolicitedCommitEvent)
            {
            onUnsolicitedCommitEvent((UnsolicitedCommitEvent) event);
            }
        }

    // ----- interceptor methods --------------------------------------------

    protected void onEnvelopeCacheRecordInserted(EntryEvent event)
        {
        f_control.onEnvelopeCacheRecordInserted(event.getEntrySet());
        }

    /**
     * Called for a {@link TransactionEvent} event type that's raised by a
     * partition, when committing transactions.
     *
     * @param event  a {@link TransactionEvent}
     */
    protected void onTransactionEvent(TransactionEvent event)
        {
        // Only the COMMITTING phase is handled; other transaction event types pass through
        // untouched.
        if (event.getType() == TransactionEvent.Type.COMMITTING)
            {
            // Running the remaining interceptors first means any changes they make to the entries
            // are already applied when the entry set is read below, so the journal records the
            // final state.
            event.nextInterceptor();

            // Logically deleted entries are collected here but removed only after the journal
            // records are built, so those records still see the entries as committed.
            Set<BinaryEntry> setDeleted = new HashSet<>();

            // entries grouped by partition ID, in ascending partition order
            Map<Integer, Set<BinaryEntry>> map = new TreeMap<>();

            String  sCacheName;
            boolean fRemoteTxn           = false;
            // Read once per transaction; while a federated load is in progress, entries whose
            // values came from a loader are journaled as well.
            boolean fFederatedLoading    = f_control.getBackingMapManager().isFederatedLoading();

            // split the federated entries by partition ID; the presence of an
            // ack cache entry marks the transaction as a remote one
            for (BinaryEntry binEntry : event.getEntrySet())
                {
                // loaded entries are skipped unless a federated load is in progress
                if (fFederatedLoading || !binEntry.isValueLoaded())
                    {
                    sCacheName = binEntry.getBackingMapContext().getCacheName();
                    // The flag is sticky: one ack-cache entry anywhere in the transaction marks
                    // the whole transaction remote. Because it is known only after this loop ends,
                    // the per-partition work is done in a second loop.
                    fRemoteTxn |= sCacheName.equals(f_control.getAckCacheName());

                    if (f_control.isFederated(sCacheName))
                        {
                        // Journal enablement only decides whether the entry is journaled; the
                        // logical-delete check below still applies to every federated entry.
                        if (f_control.isJournalEnabled(binEntry))
                            {
                            // The partition is derived from the binary key, so all entries of one
                            // partition end up in a single journal record.
                            int nPid = binEntry.getContext().getKeyPartition(binEntry.getBinaryKey());

                            Set<BinaryEntry> setEntry = map.get(nPid);
                            if (setEntry == null)
                                {
                                // keep the insertion order of the entries
                                map.put(nPid, setEntry = new LinkedHashSet<>());
                                }
                            setEntry.add(binEntry);
                            }

                        // An entry can be collected for removal even when its journal is disabled.
                        if (JournalRecordHelper.isMarkedForDelete(binEntry))
                            {
                            setDeleted.add(binEntry);
                            }
                        }
                    }
                }

            FederatedCacheControl control = getControl();
            // Read once and applied to every journal record entry of this transaction.
            boolean               fSendOldValue = control.getBackingMapManager().isSendOldValue();

            // The TreeMap makes partitions go through in ascending ID order, and each partition
            // gets at most one journal record (possibly segmented).
            for (Map.Entry<Integer, Set<BinaryEntry>> mapEntry : map.entrySet())
                {
                Set<BinaryEntry> setEntries = mapEntry.getValue();
                // Remote transactions skip statistics and change events and go straight to
                // journaling their original entries.
                if (!fRemoteTxn) // a local transaction; update the committing-local statistics and raise events
                    {
                    Collection<DestinationController> colControllers = control.getControllers();

                    // start by assuming all entries are unmodified
                    long cEntries = setEntries.size();
                    // The committing-local event counter rises once per partition, not once per
                    // entry, on every destination.
                    for (DestinationController controller : colControllers)
                        {
                        controller.getDestination().incrementTotalCommittingLocalEvents();
                        }

                    FederatedCacheServiceDispatcher  dispatcher = f_control.getDispatcher();

                    // only generate change records if someone listens for them
                    if (dispatcher.isSubscribed(FederatedChangeEvent.Type.COMMITTING_LOCAL))
                        {
                        // Change records are built only when there is a COMMITTING_LOCAL
                        // subscriber. Without one, setEntries keeps the original entries and all
                        // of them count as unmodified.
                        Map<String, Iterable<ChangeRecord<Object, Object>>> mapRecords =
                                f_control.generateChangeRecordMap(setEntries, FederatedChangeEvent.Type.COMMITTING_LOCAL);

                        dispatcher.dispatchFederatedChangeEvent(FederatedChangeEvent.Type.COMMITTING_LOCAL,
                                f_control
                                .getLocalParticipantName(), mapRecords);

                        // gather the finalized changes of the change records into a new set
                        setEntries = new HashSet<>();
                        for (Iterable<ChangeRecord<Object, Object>> itr : mapRecords.values())
                            {
                            for (ChangeRecord<Object, Object> changeRecord : itr)
                                {
                                FederatedChangeRecord<Object, Object> fcr = (FederatedChangeRecord) changeRecord;
                                // finalizeChange is called before the outcome flags are read, and
                                // its result may be null; null results are dropped below.
                                BinaryEntry                           entry = fcr.finalizeChange();

                                if (fcr.isRejected())
                                    {
                                    for (DestinationController controller : colControllers)
                                        {
                                        controller.getDestination().incrementTotalCommittingLocalRejected();
                                        }

                                    // Worked example: 5 entries, one rejected, one local-only and
                                    // modified, one only modified leave cEntries = 5 - 1 - 1 - 1 =
                                    // 2 unmodified.
                                    --cEntries;
                                    }
                                else
                                    {
                                    if (fcr.isLocalOnly())
                                        {
                                        for (DestinationController controller : colControllers)
                                            {
                                            controller.getDestination().incrementTotalCommittingLocalLocalOnly();
                                            }

                                        // A local-only change is subtracted here once, so the
                                        // modified branch below must not subtract it again.
                                        --cEntries;
                                        }

                                    // a modified change is counted even if it is local only
                                    if (fcr.isModified())
                                        {
                                        for (DestinationController controller : colControllers)
                                            {
                                            controller.getDestination().incrementTotalCommittingLocalModified();
                                            }

                                        // local only changes have already been subtracted above
                                        if (!fcr.isLocalOnly())
                                            {
                                            --cEntries;
                                            }
                                        }
                                    }

                                // only add entries that exist
                                if (entry != null)
                                    {
                                    // The finalized entry is added whatever the outcome flags
                                    // were, as long as it is not null.
                                    setEntries.add(entry);
                                    }
                                }
                            }
                        }

                    // The unmodified counter is increased by the remaining count only when it is
                    // positive.
                    if (cEntries > 0)
                        {
                        for (DestinationController controller : colControllers)
                            {
                            controller.getDestination().incrementTotalCommittingLocalUnmodified(cEntries);
                            }
                        }
                    }

                // synthetic entries are not replicated
                PredicateIterator<BinaryEntry> iter = new PredicateIterator<>(setEntries.iterator(),
                        (binEntry) -> !binEntry.isSynthetic());

                // replicateEntries gathers what goes into this partition's journal record;
                // setDestinations is the union of every destination chosen for any of those
                // entries.
                Set<JournalRecordEntry> replicateEntries = new HashSet<>();
                Set<String>             setDestinations  = new HashSet<>();

                while (iter.hasNext())
                    {
                    BinaryEntry    binEntry = iter.next();
                    // Each non-synthetic entry is wrapped as a journal record entry carrying the
                    // transaction-wide send-old-value setting.
                    JournalRecordEntry jrEntry = JournalRecordHelper.instantiateJournalRecordEntry(binEntry)
                                              .setSendOldValue(fSendOldValue);

                    // The filter returns the names of the destinations that want this entry; an
                    // empty set means no destination does, and the entry is left out of the
                    // record.
                    Set<String>        setSelected = f_journalFilter.evaluate(jrEntry);

                    if (!setSelected.isEmpty())
                        {
                        // add entries to replicate to all selected journal destinations
                        replicateEntries.add(jrEntry);
                        // Because the union is used, every destination in it references the whole
                        // record, including entries that only other destinations selected.
                        setDestinations.addAll(setSelected);
                        }
                    }

                // No journal record or envelope ID is used up when nothing is selected, for
                // example when every entry is synthetic.
                if (!replicateEntries.isEmpty())
                    {
                    // generate a journal record, segmented if the journal record value is larger than
                    // the elastic data value limit
                    Binary keyJR = addJournalRecord(mapEntry.getKey(), replicateEntries, setDestinations);

                    // record the set of destinations that reference the journal record
                    f_control.addDestinationsForJRKey(keyJR, setDestinations);
                    }
                }

            // resolve logical deletes
            for (BinaryEntry binEntry : setDeleted)
                {
                // The removal is non-synthetic and comes last, after all partitions have been
                // journaled.
                binEntry.remove(false);
                }
            }
        }

    /**
     * Collects the non-synthetic entries of federated caches from an unsolicited commit and hands
     * them to the control in one call.
     */
    protected void onUnsolicitedCommitEvent(UnsolicitedCommitEvent event)
        {
        // collect the non-synthetic entries of federated caches
        List<BinaryEntry> listUserEntries = new ArrayList<>();
        for (BinaryEntry binEntry : event.getEntrySet())
            {
            if (!binEntry.isSynthetic() && f_control.isFederated(binEntry.getBackingMapContext().getCacheName()))
                {
                // entries of different caches may share a binary key, so each one is kept
                listUserEntries.add(binEntry);
                }
            }

        // The control is not called when no qualifying entry exists.
        if (!listUserEntries.isEmpty())
            {
            f_control.onRecordsInsertedInPostCommit(listUserEntries);
            }
        }

    // ----- helper methods -------------------------------------------------

    /**
     * Add a journal record to the journal cache. If the partition-level
     * journal record exceeds Elastic Data's maximum value size then store this
     * journal record as a set of segmented journal entries in the journal cache.
     *
     * @param nPid              a partition ID
     * @param setEntry          a set of {@link JournalRecordEntry} objects
     * @param setDestinations   a set of destinations to receive the registered journal record
     *
     * @return a {@link Binary} key that could be one of:
     *            {@link com.tangosol.internal.federation.journal.JournalRecord.Key} or
     *            {@link com.tangosol.internal.federation.journal.JournalRecord.SegmentedKey} objects
     *
     * @throws IllegalStateException if the journal record cannot be instantiated
     * @throws IllegalStateException if the journal cache does not exist
     * @throws RuntimeException if the journal record size exceeds the Elastic Data
     *                          maximum value size and one or more of the cluster
     *                          members cannot handle segment journal entries
     */
    protected Binary addJournalRecord(int nPid, Set<JournalRecordEntry> setEntry, Set<String> setDestinations)
        {
        String                  sJournalCache = f_control.getJournalCacheName();
        String                  sEnvCache     = f_control.getEnvelopeCacheName();

        // The manager context is taken from the first entry, so setEntry must not be empty; the
        // caller only calls this with a non-empty set.
        BackingMapManagerContext ctxMgr        = setEntry.iterator().next().getContext();

        BackingMapContext        ctxJR         = ctxMgr.getBackingMapContext(sJournalCache);
        BackingMapContext        ctxEnv        = ctxMgr.getBackingMapContext(sEnvCache);

        // Both the journal and envelope caches must be reachable through this manager context, or
        // nothing is written.
        if (ctxJR == null)
            {
            throw new IllegalStateException(String.format("Cache %s does not exist", sJournalCache));
            }

        if (ctxEnv == null)
            {
            throw new IllegalStateException(String.format("Cache %s does not exist", sEnvCache));
            }

        // make sure the outbound stream ID is stored in the ack cache
        ensureOutboundStreamId(nPid, ctxMgr);

        // read the partition entry of the envelope cache to get the next envelope ID
        // for the given partition ID
        Binary      partitionKey   = (Binary) ctxJR.getManagerContext().getKeyToInternalConverter()
                                                                     .convert(SimplePartitionKey.getPartitionKey(nPid));
        // The envelope cache holds one entry per partition, under the partition key, that stores
        // the next envelope ID; when it is absent, counting starts at 1.
        BinaryEntry partitionEntry = (BinaryEntry) ctxEnv.getBackingMapEntry(partitionKey);
        long        nEnvId         = partitionEntry.isPresent() ? (Long) partitionEntry.getValue() : 1;

        // The replication status may replace the stored ID, based on the destinations and the
        // partition.
        nEnvId = f_control.getReplicationStatus().getNextEnvelopeId(setDestinations, nPid, nEnvId);

        PartitionAwareLong          keyEnv       = new PartitionAwareLong(nPid, nEnvId);
        // This is the envelope entry for (partition, envelope ID); it is given the journal key
        // near the end of this method.
        BinaryEntry                 entryEnv     = (BinaryEntry) ctxEnv.getBackingMapEntry(partitionEntry.getContext()
                                                                      .getKeyToInternalConverter()
                                                                      .convert(keyEnv));
        JournalRecord               record       = JournalRecordHelper.instantiateJournalRecord(setEntry);
        JournalRecord.Key           jrnlRecordKey = null;
        // The whole record is serialized once; its size decides between a single entry and
        // segments.
        Binary                      binJrnlValue = (Binary) ctxJR.getManagerContext().getValueToInternalConverter()
                                                                 .convert(record);
        Binary                      binJrnlKey   = null;
        long                        cbInserted   = 0L;
        long                        cInserted    = 0L;

        // if the binary value size of a journal record (plus the estimated overhead) exceeds the Elastic Data
        // maximum value size, the journal record value is split and stored under several segmented keys

        int nMaxValueSize = f_control.getJCacheMaxValueSize() - BINARY_OVERHEAD;
        // Example: with a configured maximum of 1,000,256 bytes the limit is 1,000,000, so a
        // 2,400,000-byte record is split into three segments.
        int cbJrnlValue   = BinaryMemoryCalculator.INSTANCE.sizeOf(binJrnlValue);

        // The comparison is strict: a value exactly at the limit is stored as one entry.
        if (cbJrnlValue > nMaxValueSize)
            {
            // before attempting to segment, check if journal record splitting is enabled
            if (!(f_control.isRecordSplittingEnabled()))
                {
                // The ack entry may already have been written at this point, but nothing has been
                // written to the journal or envelope caches yet.
                throw new RuntimeException(
                        String.format("The federation journal record exceeds the Elastic Data maximum value size (%d bytes) "
                                + "and not all storage members support journal record splitting.",
                                f_control.getJCacheMaxValueSize()));
                }

            // Each segment is a single-entry record whose value is one slice of the full
            // serialized record; cache name, key, source participant, expiry and context come from
            // the first entry, and the old value is null.
            JournalRecordEntry jrEntry          = setEntry.iterator().next();
            Binary[]           aBinValues       = binJrnlValue.split(nMaxValueSize);
            int                len              = aBinValues.length;
            // All segments share one version and envelope ID and differ only by index, with the
            // segment count in every key.
            long               lVersion         = f_control.getPartitionVersionCounter(nPid);

            for (int i = 0; i < len; i++)
                {
                Binary value = aBinValues[i];

                JournalRecordEntry entry  = new JournalRecordEntry(jrEntry.getBackingMapContext()
                                                                          .getCacheName(),
                                                jrEntry.getBinaryKey(), value, null, jrEntry.getContext(),
                                                jrEntry.getSourceParticipant(), jrEntry.getExpiry());

                Set<JournalRecordEntry>   setSingleton     = Collections.singleton(entry);
                JournalRecord             jrnlRecord       = JournalRecordHelper.instantiateJournalRecord(setSingleton);

                JournalRecord.SegmentedKey segmentKey       = new JournalRecord.SegmentedKey(nPid, lVersion, nEnvId, len,
                                                                    i);
                Binary                    binJrnlKeySegment =
                                                                            (Binary) ctxJR.getManagerContext()
                                                                                               .getKeyToInternalConverter()
                                                                                               .convert(segmentKey);
                Binary                    binJrnlValueSegment =
                                                                            (Binary) ctxJR.getManagerContext()
                                                                                               .getValueToInternalConverter()
                                                                                               .convert(jrnlRecord);
                // The segment key must not exist yet; finding an entry already present means a key
                // was reused.
                BinaryEntry               entryJournal     = (BinaryEntry) ctxJR.getBackingMapEntry(binJrnlKeySegment);

                // should never happen...
                if (entryJournal == null)
                    {
                    throw new IllegalStateException(
                            String.format(
                                    "Could not create a journal record %s; partition %s owned: %s; entry set in transaction: %s",
                                    segmentKey, nPid, f_control.isPartitionOwned(nPid), setSingleton));
                    }

                // should never happen...
                if (entryJournal.isPresent())
                    {
                    throw new IllegalStateException(
                            String.format(
                                    "Journal record key %s has already existed in the cache; partition %s owned: %s; entry set in transaction: %s",
                                    segmentKey, nPid, f_control.isPartitionOwned(nPid), setSingleton));
                    }

                entryJournal.updateBinaryValue(binJrnlValueSegment);
                // The byte count adds up the serialized segment records, so it can differ from
                // cbJrnlValue.
                cbInserted += BinaryMemoryCalculator.INSTANCE.sizeOf(binJrnlValueSegment);
                cInserted++;

                // retain the key of the first segment of the journal record
                if (binJrnlKey == null)
                    {
                    jrnlRecordKey = segmentKey;
                    binJrnlKey = binJrnlKeySegment;
                    }
                }
            }
        else
            {
            // Journal record will fit in one journal cache entry
            // generate journal key
            jrnlRecordKey = new JournalRecord.Key(nPid, f_control.getPartitionVersionCounter(nPid), nEnvId);
            // Version and envelope ID together make the key unique; an existing entry under it is
            // rejected below.
            binJrnlKey    = (Binary) ctxJR.getManagerContext().getKeyToInternalConverter()
                                                              .convert(jrnlRecordKey);
            BinaryEntry entryJournal = (BinaryEntry) ctxJR.getBackingMapEntry(binJrnlKey); // new record

            // should never happen...
            if (entryJournal == null)
                {
                throw new IllegalStateException(String.format(
                        "Could not create a journal record %s; partition %s owned: %s; entry set in transaction: %s",
                        jrnlRecordKey, nPid, f_control.isPartitionOwned(nPid), setEntry));
                }

            // should never happen...
            if (entryJournal.isPresent())
                {
                throw new IllegalStateException(String.format(
                        "Journal record key %s has already existed in the cache; partition %s owned: %s; entry set in transaction: %s",
                        jrnlRecordKey, nPid, f_control.isPartitionOwned(nPid), setEntry));
                }

            entryJournal.updateBinaryValue(binJrnlValue);

            // In the single-entry case, the inserted size is the serialized record size.
            cbInserted = cbJrnlValue;
            cInserted++;
            }

        // The envelope entry links the envelope ID to the journal key. For a segmented record it
        // points to segment 0, whose key also carries the segment count.
        entryEnv     .updateBinaryValue(binJrnlKey);
        // The counter is stored as the used ID plus one: if the partition entry is absent and the
        // status returns 1, envelope 1 is written and the partition entry becomes 2.
        partitionEntry.setValue(++nEnvId);

        // incrementing the insert stats for all destination controllers
        int cEntries = setEntry.size();

        for (String sDestination : setDestinations)
            {
            DestinationController controller = f_control.getController(sDestination);

            // the controller may have been removed
            if (controller != null)
                {
                    // Each live destination controller receives the same three counts.
                    controller.incrementRecordsInsertedStats(cInserted, cEntries, cbInserted);
                }
            }

        if (JournalTrace.isEnabled())
            {
            // jrnlRecordKey is assigned more than once, so it cannot be captured by the lambda;
            // this final copy can.
            JournalRecord.Key key = jrnlRecordKey;
            // The description is built by a supplier, so it is only formatted if the trace needs
            // it.
            JournalTrace.trace(JournalTrace.Event.JOURNAL_RECORD_CREATED, nPid, setDestinations.toString(),
                    () -> String.format("%s, %s", key, record));
            }

        return binJrnlKey;
        }

    /**
     * Called when a {@link TransferEvent} has been raised in conjunction with
     * a partition-based event.
     *
     * @param event  a {@link TransferEvent}
     */
    protected void onPartitionEvent(TransferEvent event)
        {
        // Maps partition transfer events onto control callbacks; types not listed in the switch do
        // nothing.
        int nPid = event.getPartitionId();

        JournalTrace.log(String.format("partition %d|UEM:%s", nPid, event.getType().name()), 7);

        switch (event.getType())
            {
            case ARRIVED:
                {
                JournalTrace.trace(JournalTrace.Event.PARTITION_ARRIVED, nPid, null, null);

                // The arrived entries are keyed by cache name; a missing cache yields an empty
                // set, so the control never receives null.
                Map<String, Set<BinaryEntry>> map = event.getEntries();

                String sJournalCache = f_control.getJournalCacheName();
                Set<BinaryEntry> setJournal =
                    map.containsKey(sJournalCache)
                        ? map.get(sJournalCache)
                        : Collections.emptySet();

                String sEnvelopeCache = f_control.getEnvelopeCacheName();
                Set<BinaryEntry> setEnv =
                    map.containsKey(sEnvelopeCache)
                        ? map.get(sEnvelopeCache)
                        : Collections.emptySet();

                String sAckCache = f_control.getAckCacheName();
                Set<BinaryEntry> setAck =
                    map.containsKey(sAckCache)
                        ? map.get(sAckCache)
                        : Collections.emptySet();

                f_control.onPartitionArriving(nPid, setJournal, setEnv, setAck, false);
                break;
                }

            case ASSIGNED:
                {
                f_control.onPartitionAssigned(nPid);
                break;
                }

            case DEPARTED:
                {
                f_control.onPartitionDeparted(nPid);
                break;
                }

            case LOST:
                {
                // A lost partition is handled by the same control call as a newly assigned one.
                f_control.onPartitionAssigned(nPid);
                break;
                }

            case RECOVERED:
                {
                // The flag is true when the recovery event carries a snapshot name.
                f_control.onPartitionRecovered(nPid, ((TransferEvent.RecoveryTransferEvent) event).getSnapshotName() != null);
                break;
                }
            }
        }

    /**
     * Ensure the outbound stream ID of the local participant is stored to a durable ack entry.
     *
     * @param nPid     a partition ID
     * @param ctxMgr   an {@link BackingMapManagerContext} instance for this partition
     */
    protected void ensureOutboundStreamId(int nPid, BackingMapManagerContext ctxMgr)
        {
        String               sLocalParticipant = f_control.getLocalParticipantName();
        JournalReplicationStatus status            = f_control.getReplicationStatus();
        // One stream ID is tracked per pair of local participant and partition.
        PartitionStreamId    streamId          = status.getPartitionStreamId(sLocalParticipant, nPid);

        // we only need to do this once so ensure that subsequent calls are cheap
        if (!streamId.isStored())
            {
            // The ack cache must be reachable through the same manager context as the journal
            // cache.
            String          sAckCache = f_control.getAckCacheName();
            BackingMapContext ctxAck    = ctxMgr.getBackingMapContext(sAckCache);

            if (ctxAck == null)
                {
                throw new IllegalStateException(String.format("Cache %s does not exist", sAckCache));
                }

            AckKey      key      = new AckKey(-1, sLocalParticipant, nPid);
            Binary      binKey   = (Binary) ctxAck.getManagerContext().getKeyToInternalConverter().convert(key);
            // The stream ID is stored in the ack cache under a key made of the local participant
            // and the partition.
            BinaryEntry entryAck = (BinaryEntry) ctxAck.getBackingMapEntry(binKey);

            // The stored flag is set only once the cache already holds an equal value. After a
            // write, the next call reads the entry back, finds it equal and only then marks it, so
            // the check becomes cheap from the call after that.
            if (streamId.equals(entryAck.getValue()))
                {
                streamId.setStored();
                }
            else
                {
                entryAck.setValue(streamId);
                }
            }
        }

    // ----- accessors ------------------------------------------------------

    public FederatedCacheControl getControl()
        {
        // Returns the control fixed at construction; onTransactionEvent uses it alongside the
        // field.
        return f_control;
        }

    public Set<Enum> getEvents()
        {
        // Returns the same immutable static set for every instance.
        return EVENT_TYPES;
        }

    // ----- data fields ----------------------------------------------------

    /**
     * The {@link FederatedCacheControl} associated with this interceptor.
     */
    private final FederatedCacheControl f_control;

    /**
     * A {@link JournalRecordEntryFilter} that is used to select the
     * destinations of modified entries.
     */
    private final JournalRecordEntryFilter f_journalFilter;

    /**
     * Estimated binary overhead of a stored journal cache entry beyond its
     * serialized value.
     */
    private static final int BINARY_OVERHEAD = 256;

    /**
     * The set of supported events by this interceptor.
     */
    private static final Set<Enum> EVENT_TYPES =
        new ImmutableArrayList(new Enum[]
            {
            TransactionEvent.Type.COMMITTING,
            TransferEvent.Type.ARRIVED,
            TransferEvent.Type.ASSIGNED,
            TransferEvent.Type.DEPARTED,
            TransferEvent.Type.LOST,
            TransferEvent.Type.RECOVERED,
            UnsolicitedCommitEvent.Type.COMMITTED
            }).getSet();
    }
