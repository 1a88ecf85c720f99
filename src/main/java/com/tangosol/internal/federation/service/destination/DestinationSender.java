/*
 * Moves committed journal records for one participant out of the envelope cache and hands them to
 * the federated cache control for sending, one bounded pass per call. send repeatedly asks
 * getNextBatch for per-partition id ranges, which run from each partition's last processed id up
 * to its latest committed id within a shared record budget. It then resolves those ids through an
 * aggregator over the envelope cache and sends what was found. Replication status is advanced for
 * ids absent from the cache and for batches that send nothing, so a partition never stalls on
 * them. A rotating partition cursor, a sync-request flag and a backlog flag persist between calls:
 * a pass ends early on bandwidth, a one-second limit, backlog or a sync request, resumes at the
 * next partition on the following call, and an outstanding sync request blocks all sending until
 * its acks arrive.
 */
package com.tangosol.internal.federation.service.destination;

import com.tangosol.internal.federation.journal.EnvelopeAggregator;
import com.tangosol.internal.federation.journal.JournalRecord;
import com.tangosol.internal.federation.journal.PartitionAwareLong;
import com.tangosol.internal.federation.participant.Participant;
import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.internal.federation.service.tracker.EnvelopeSequence;
import com.tangosol.internal.federation.service.tracker.JournalReplicationStatus;
import com.tangosol.internal.federation.util.JournalTrace;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.net.NamedCache;
import com.tangosol.net.partition.PartitionSet;
import com.tangosol.util.Base;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A helper class focused on sending data to destinations.
 *
 */
@SuppressWarnings("rawtypes")
public class DestinationSender
    {
    /**
     * Holds the dependencies for the sender's lifetime; every other method reads control,
     * participant, batch size and bandwidth control through them.
     */
    public DestinationSender(Dependencies dependencies)
        {
        f_dependencies = dependencies;
        }

    /**
     * Send data to the desination(s)
     * @param parts the {@link PartitionSet} of partitions that need
     *         updates
     *
     * @return A {@link Result} object
     */
    public Result send(PartitionSet parts)
        {
        // Also clears the sync flag once the participant has no pending acks, so a sync request
        // blocks sending only until it is acknowledged.
        boolean fActiveSyncRequest = isActiveSyncRequest();

        // If waiting on ack of a sync request, then just return
        if (fActiveSyncRequest)
            {
            // No partition is dropped here: the whole input set comes back as still pending, with
            // zero records sent.
            return new Result(parts, 0);
            }

        // Running total across every partition and round of this pass, returned in the Result.
        int    cRecordsSent    = 0;
        Dependencies deps      = getDependencies();
        FederatedCacheControl control = deps.getControl();

        /* used to track partitions that are still pending */
        PartitionSet partsPending        = new PartitionSet(parts);
        EnvelopeSequence sequence        = control.getEnvelopeSequence();
        JournalReplicationStatus repStatus = control.getReplicationStatus();
        String      sParticipant         = deps.getParticipant().getName();
        // Start time for the one-second limit on a single pass, checked after each partition.
        long ldtStart                    = Base.getSafeTimeMillis();
        DestinationController.BandwidthControl bandControl = deps.getBandwidthControl();

        BackingMapManagerContext ctx = control.getBackingMapManager().getContext();
        NamedCache envelopeCache = control.getEnvelopeCache();

        // Each round builds a batch from the rotating cursor; partitions leave the pending set
        // inside getNextBatch (nothing to do, or neither owned nor arriving) or below, once caught
        // up or no longer owned.
        while (!partsPending.isEmpty())
            {
            // build the next batch of records to copy to the destination cache
            int nPidFrom = m_nNextPid;
            Map<Integer, JournalRecordBatch> mapRecordsByPid = getNextBatch(partsPending);

            // A scan from the first partition that builds no batch leaves only arriving partitions
            // pending; they wait for a later pass instead of being scanned again at once.
            if (mapRecordsByPid.isEmpty() && nPidFrom <= 0)
                {
                return new Result(partsPending, cRecordsSent);
                }

            for (Map.Entry<Integer, JournalRecordBatch> mapEntry : mapRecordsByPid.entrySet())
                {
                JournalRecordBatch batch = mapEntry.getValue();

                // The aggregator resolves the batch's placeholder keys against the envelope cache;
                // keys it does not return are treated as short-circuited records.
                EnvelopeAggregator.Result result = (EnvelopeAggregator.Result) envelopeCache.aggregate(batch.mapRecords.keySet(), new EnvelopeAggregator(ctx));

                Map<PartitionAwareLong, JournalRecord> mapResults = result.getMap();
                // Stored on the sender too, so the next getNextBatch call stops after its first
                // partition when this result was a sync request.
                m_fSyncRequest = batch.m_fSync = result.isSyncRequest();

                // This removes any short-circuited records from the batch
                // and adjusts the replication status so we don't needlessly
                // attempt to send them again.

                Iterator<Map.Entry<PartitionAwareLong, JournalRecord>> iter = batch.mapRecords.entrySet().iterator();

                while (iter.hasNext())
                    {
                    Map.Entry<PartitionAwareLong, JournalRecord> entry  = iter.next();
                    JournalRecord recordValue                           = mapResults.get(entry.getKey());

                    // A missing record is dropped from the batch; if its id directly follows the
                    // last ack (last ack 41, id 42), processed, sent and acked all advance to 42
                    // so the gap does not hold the partition back, while ids further ahead are
                    // only removed and traced.
                    if (recordValue == null)
                        {
                        iter.remove();
                        PartitionAwareLong jrKey  = entry.getKey();
                        int                nPid   = jrKey.getPartitionId();
                        long               nId    = jrKey.getLong();

                        if (nId == repStatus.getLastAck(sParticipant, nPid) + 1)
                            {
                            repStatus.advanceLastProcessed(sParticipant, nPid, nId);
                            repStatus.advanceLastSent(sParticipant, nPid, nId);
                            repStatus.ack(sParticipant, jrKey);
                            }

                        JournalTrace.trace(JournalTrace.Event.MISSING_RECORDS_IN_RANGE, nPid, sParticipant, () -> "Missing JournalRecord from EnvelopeCache for key:" + jrKey);
                        }
                    else
                        {
                        // Replaces the null placeholder put there by populateKeySet with the
                        // record from the cache.
                        entry.setValue(recordValue);
                        }
                    }

                int keyPid = mapEntry.getKey();
                Map<PartitionAwareLong, JournalRecord> mapRecords = batch.mapRecords;
                int cRecords = mapRecords.size();


                // If any records were in the short-circuit cache we may come up short
                if (batch.f_nEnd - batch.f_nFirst != cRecords - 1)
                    {
                    JournalTrace.trace(JournalTrace.Event.MISSING_RECORDS_IN_RANGE, keyPid, sParticipant, () ->
                         {
                         long cExpected = batch.f_nEnd - batch.f_nFirst + 1;
                         return String.format("Expected %d records, found %d", cExpected, cRecords);
                         });
                    }

                int cSent = 0;

                // A sync batch is sent even when every record was short-circuited, so the
                // destination still receives the request.
                if (batch.m_fSync || cRecords > 0)
                    {
                    if (batch.m_fSync)
                        {
                        // The local copy makes this pass end after this partition; the field keeps
                        // later calls blocked until the acks arrive.
                        fActiveSyncRequest       = true;
                        m_fActiveSyncRequest     = true;
                        }

                    // Gets the partition, sync flag, inclusive end id and the surviving records in
                    // key order; the returned count is what was actually sent.
                    cSent = control.send(sParticipant, keyPid, batch.m_fSync,
                                                  batch.f_nEnd, mapRecords.entrySet().iterator());

                    cRecordsSent += cSent;
                    }

                // recordSkipped marks the whole range first..end as processed, so the next
                // getNextBatch starts after nEnd instead of retrying the same ids.
                if (cSent == 0)
                    {
                    // nothing was sent; IMMEDIATELY move the last processed
                    // to the end to prevent head-of-line blocking conditions.
                    repStatus.recordSkipped(sParticipant, keyPid, batch.f_nFirst, batch.f_nEnd);

                    DestinationController dc = control.getController(sParticipant);

                    // Each sync request of a skipped batch counts toward replicate-all progress
                    // for the partition, as each one does on an ack.
                    if (dc.isReplicateAll(keyPid))
                        {
                        dc.incrementReplicateAllProcessed(envelopeCache, keyPid, batch.f_nFirst, batch.f_nEnd);
                        }

                    JournalTrace.trace(JournalTrace.Event.REPLICATE_REQUEST_DROPPED, keyPid, sParticipant, () ->
                            String.format("ids %d - %d", batch.f_nFirst, batch.f_nEnd));
                    }

                // we've completed this partition (verified all committed envelopes are accounted for)
                boolean fMore = (repStatus.getLastProcessed(sParticipant, keyPid) !=
                                 sequence.getLatestCommitted(keyPid)) && control.isPartitionOwned(keyPid);

                // A partition stays pending only while it is owned and its last processed id has
                // not reached the latest committed id.
                if (!fMore)
                    {
                    partsPending.remove(keyPid);
                    }

                // Cancel early
                if (bandControl.isMaxBandwidthExceeded()          ||
                    Base.getSafeTimeMillis() - ldtStart > 1000L   ||
                    m_fBacklogExcessive                           ||
                    fActiveSyncRequest)
                    {
                    // Resume point for the next call; batches left in this round are not sent and
                    // their partitions stay in the pending set.
                    m_nNextPid = keyPid + 1;
                    return new Result(partsPending, cRecordsSent);
                    }
                }
            }

        // Reached only once every partition has left the pending set, so the returned set is
        // empty.
        return new Result(partsPending, cRecordsSent);
        }

    /**
     * Indicated whether there is an excessive backlog.
     *
     * @param fBacklog  true indicates a backlog
     */
    public void setBacklogExcessive(boolean fBacklog)
        {
        // volatile, so a value set from another thread is seen by send, which checks it after each
        // partition and ends the pass early when true.
        m_fBacklogExcessive = fBacklog;
        }

    /**
     * @return true if there is an excessive backlog.
     */
    public boolean isBacklogExcessive()
        {
        return m_fBacklogExcessive;
        }

    /**
     * @return true if there is an active sync request. The request
     * should be finished before sending changes
     */
    public boolean isActiveSyncRequest()
        {
        // Cleared lazily: the flag drops only when this is called and the replication status shows
        // no pending acks for the participant's id.
        boolean fActiveSyncRequest = m_fActiveSyncRequest;

        if (fActiveSyncRequest)
            {
            Dependencies deps = getDependencies();

            if (!deps.getControl().getReplicationStatus().hasPendingAcks(deps.getParticipant().getId()))
                {
                fActiveSyncRequest   = false;
                m_fActiveSyncRequest = false;
                }
            }

        return fActiveSyncRequest;
        }

    /**
     * The dependencies of a {@link DestinationSender}.
     */
    static public interface Dependencies
        {
        FederatedCacheControl getControl();

        Participant getParticipant();

        long getSendTimeoutMillis();

        /**
         * Upper bound on records across all partitions in one getNextBatch call.
         */
        int getBatchSize();

        DestinationController.BandwidthControl getBandwidthControl();
        }

    // -----  inner class: Result  ---------------------------------------

    /**
     * A simple result object that contains a pending
     * {@link PartitionSet}
     */
    public class Result
        {
        public Result(PartitionSet partsPending, int cRecordsSent)
            {
            f_setPending   = partsPending;
            f_cRecordsSent = cRecordsSent;
            }

        /**
         * Partitions that still have committed records to send, or that an early exit left
         * untouched.
         */
        public PartitionSet getPendingSet()
            {
            return f_setPending;
            }

        public int getSentRecordCount()
            {
            return f_cRecordsSent;
            }

        // ----- data members -----------------------------------------------

        private final PartitionSet f_setPending;

        private final int f_cRecordsSent;
        }

    // ----- Internal methods ---------------------------------------------

    protected Map<Integer,JournalRecordBatch> getNextBatch(PartitionSet       partsPending)
        {
        Dependencies deps                  = getDependencies();
        FederatedCacheControl control      = deps.getControl();
        String sParticipant                = deps.getParticipant().getName();
        int cMaxBatch                      = deps.getBatchSize();
        EnvelopeSequence sequence          = control.getEnvelopeSequence();
        JournalReplicationStatus repStatus = control.getReplicationStatus();

        Map<Integer,JournalRecordBatch> mapRecordsByPid = new LinkedHashMap<>();
        // Cursor from the previous pass; -1 (initial, or after the scan ran past the last
        // partition) is clamped to 0 so the scan starts at the first pending partition.
        int nPid = partsPending.next(Math.max(0, m_nNextPid));

        // Stops when no pending partition lies at or after the cursor or the shared budget is
        // spent.
        while (nPid >= 0 && cMaxBatch > 0)
            {
            JournalTrace.trace(JournalTrace.Event.EVALUATE_PARTITION_FOR_SEND, nPid, sParticipant, null);

            long nLastIssued = sequence.getLatestCommitted(nPid);
            long nProcessed  = repStatus.getLastProcessed(sParticipant, nPid);

            boolean fOwner = control.isPartitionOwned(nPid);
            boolean fProcess = false;

            if (fOwner)
                {
                JournalTrace.trace(JournalTrace.Event.SEND_RANGE_CALCULATED, nPid, sParticipant,
                        () -> String.format("last processed=%s, last inserted=%s", nProcessed, nLastIssued));

                // Only owned partitions with committed ids beyond the last processed one get a
                // batch.
                fProcess = nLastIssued > nProcessed;

                if (fProcess)
                    {
                    // -1 means nothing processed yet, so the range starts just after the
                    // partition's initial envelope id.
                    long nFirst = nProcessed == -1
                           ? sequence.getInitialEnvelopeId(nPid) + 1
                           : nProcessed + 1;

                    // With a budget of 100: last processed 9 and latest committed 50 give 10..50
                    // and leave 59; latest committed 500 gives 10..109, using 100 and leaving 0,
                    // which ends the loop.
                    long nEnd = ((nLastIssued - nFirst) >= cMaxBatch)
                                    ? nFirst + cMaxBatch - 1
                                    : nLastIssued;

                    cMaxBatch -= (nEnd + 1) - nFirst; // inclusive of nEnd, thus +1

                    JournalTrace.trace(JournalTrace.Event.EVALUATE_RANGE_FOR_SEND, nPid, sParticipant, () -> String.format("range %s - %s", nFirst, nEnd));

                    assert nFirst <= nLastIssued : String.format("partition %s, first: %s, last: %s, participant: %s"
                                , nPid, nFirst, nLastIssued, sParticipant);

                    // register the keys from nFirst to nEnd; the records
                    // themselves are retrieved from the envelope cache later

                    JournalRecordBatch batch = new JournalRecordBatch(nFirst, nEnd);
                    // Only keys are registered here; send fills the values from the envelope
                    // cache.
                    populateKeySet(nPid, nFirst, nEnd, batch);
                    mapRecordsByPid.put(nPid, batch);
                    }
                }

            // Owned partitions with nothing to send, and partitions neither owned nor arriving,
            // are dropped from pending; arriving ones stay pending without a batch.
            if ((fOwner && !fProcess) || (!fOwner && !control.isPartitionArriving(nPid)))
                {
                JournalTrace.trace(JournalTrace.Event.SEND_CANCELED, nPid, sParticipant, null);
                partsPending.remove(nPid);
                }

            nPid = partsPending.next(nPid + 1);

            // m_fSyncRequest reflects the previous aggregation in send, so after a sync result
            // only one partition is batched.
            if (m_fSyncRequest)
                {
                break;
                }
            }

        // May be -1 when the scan passed the last pending partition; the next call then wraps to
        // 0.
        m_nNextPid = nPid;

        return mapRecordsByPid;
        }

    /**
     * Fills the inclusive range nStart..nEnd with null-valued keys; send later swaps them for
     * cache records or removes them.
     */
    protected void populateKeySet(int nPid, long nStart, long nEnd, JournalRecordBatch recordBatch)
        {
        for (long nId = nStart; nId <= nEnd; nId++)
            {
            recordBatch.mapRecords.put(new PartitionAwareLong(nPid, nId), null);
            }
        }

    protected Dependencies getDependencies()
        {
        return f_dependencies;
        }

    // ----- inner class: JournalRecordBatch --------------------------

    protected static class JournalRecordBatch
        {
        /**
         * Inclusive id range the batch was built for; send compares it with the surviving record
         * count and passes it to recordSkipped.
         */
        public JournalRecordBatch(long nFirst, long nEnd)
            {
            f_nFirst = nFirst;
            f_nEnd   = nEnd;
            }

        final long f_nFirst;
        final long f_nEnd;

        /* Sorted according to the PartitionAwareLong's ordering. */
        protected Map<PartitionAwareLong, JournalRecord> mapRecords = new TreeMap<>();

        /**
         * Set from the aggregation result; true makes send transmit the batch as a sync request
         * even when it is empty.
         */
        protected boolean m_fSync;
        }

    // ----- inner class: DefaultDependencies -------------------------

    /**
     * The default implementation of {@link Dependencies}.
     */
    static public class DefaultDependencies
            implements Dependencies
        {
        public DefaultDependencies()
            {
            }

        @Override
        public FederatedCacheControl getControl()
            {
            return m_control;
            }

        /**
         * Setters return this so a configuration can be chained.
         */
        public DefaultDependencies setControl(FederatedCacheControl control)
            {
            m_control = control;
            return this;
            }

        @Override
        public Participant getParticipant()
            {
            return m_participant;
            }

        public DefaultDependencies setParticipant(Participant participant)
            {
            m_participant = participant;
            return this;
            }

        @Override
        public long getSendTimeoutMillis()
            {
            return m_cSendTimeoutMillis;
            }

        public DefaultDependencies setSendTimeoutMillis(long cSendTimeoutMillis)
            {
            m_cSendTimeoutMillis = cSendTimeoutMillis;
            return this;
            }

        @Override
        public int getBatchSize()
            {
            return m_cBatchSize;
            }

        public DefaultDependencies setBatchSize(int cBatchSize)
            {
            m_cBatchSize = cBatchSize;
            return this;
            }

        @Override
        public DestinationController.BandwidthControl getBandwidthControl()
            {
            return m_bandControl;
            }

        public DefaultDependencies setBandwidthControl(DestinationController.BandwidthControl bandControl)
            {
            m_bandControl = bandControl;
            return this;
            }

        private FederatedCacheControl m_control;
        private Participant           m_participant;
        private long                  m_cSendTimeoutMillis;
        private int                   m_cBatchSize;
        private DestinationController.BandwidthControl m_bandControl;
        }

    // ----- data members ---------------------------------------------------

    /** Whether there is an excessive backlog. */
    private volatile boolean m_fBacklogExcessive = false;

    // Whether a sync request was sent and is still awaiting acks.
    private boolean m_fActiveSyncRequest = false;

    /**
     * Sync flag of the most recent aggregation result, carried into the next getNextBatch call to
     * limit it to one partition.
     */
    private boolean m_fSyncRequest       = false;

    /**
     * A reference to the provided depdendencies in use by the implementation
     */
    private final Dependencies f_dependencies;

    /** The next partition ID */
    private int m_nNextPid = -1;
    }
