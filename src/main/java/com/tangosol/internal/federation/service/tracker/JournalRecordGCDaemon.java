/*
 * A background thread that deletes federation journal envelopes once every live destination has
 * sent and acknowledged them, and sweeps partitions for orphaned records when no destination is
 * live. run() wakes once a second and walks the participant tracker map for each owned partition.
 * It takes the minimum progress across usable controllers and calls gc() for the ids after the
 * last collected one. gc() splits that range into batches of 100 keys, each removed by an
 * asynchronous processor; in blocking mode it waits for all batches at the end. f_mapLastGC holds
 * the highest collected id per partition, and f_mapSweepRequired, also fed by
 * notifyIncomingPartition and notifyDepartedPartition, tracks which partitions still need an
 * orphan sweep.
 */
package com.tangosol.internal.federation.service.tracker;

import com.oracle.common.base.Blocking;
import com.oracle.common.base.Continuation;
import com.tangosol.coherence.config.Config;
import com.tangosol.internal.federation.Federation;
import com.tangosol.internal.federation.journal.EnvelopeRemoveProcessor;
import com.tangosol.internal.federation.journal.OrphanProcessor;
import com.tangosol.internal.federation.journal.PartitionAwareLong;
import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.internal.federation.service.destination.DestinationController;
import com.tangosol.internal.federation.service.tracker.JournalReplicationStatus.ParticipantTracker;
import com.tangosol.internal.federation.util.JournalTrace;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.partition.SimplePartitionKey;
import com.tangosol.util.Base;
import com.tangosol.util.Daemon;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.processor.AsynchronousProcessor;
import com.tangosol.util.processor.PriorityProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Daemon supplies the thread and the isStopping() and stop() calls that run() and handleInterrupt
 * rely on.
 */
public class JournalRecordGCDaemon extends Daemon {

    /**
     * Construct a JournalRecordGCDaemon for the partitions controlled by the specified
     * FederatedCacheControl.
     * <p>
     * @param control the control with which this daemon will work
     * @param sName   the name of this daemon service
     */
    public JournalRecordGCDaemon(FederatedCacheControl control, String sName) {
        // The name is handed to Daemon as this thread's name.
        super(sName);
        f_control = control;
    }

    /**
     * Return the last committed envelope identifier (inclusive) for which
     * envelopes from the specified partition have been deleted.
     *
     * @param nPid the partition id
     *
     * @return the latest committed envelope for which envelopes from the
     *         specified partition have been deleted
     */
    public long getLastGC(int nPid) {
        // Only valid for a partition that already has a recorded value: an unknown partition
        // yields null from the map, and unboxing it throws NullPointerException.
        return f_mapLastGC.get(nPid).longValue();
    }

    /**
     * Builds one key per id, inclusive at both ends; for example nPid 3 with ids 5 to 7 gives
     * three keys, and nStart greater than nEnd gives an empty set.
     */
    protected Set<PartitionAwareLong> instantiateKeySet(int nPid, long nStart, long nEnd) {
        Set<PartitionAwareLong> setKeys = new HashSet<>();
        for (long nId = nStart; nId <= nEnd; ++nId) {
            setKeys.add(new PartitionAwareLong(nPid, nId));
        }
        return setKeys;
    }

    /**
     * Reset the value associated with the last garbage collected envelope identifier for the
     * specified partition.
     *
     * @param nPid         The partition identifier
     * @param nMinEnvId    The lowest envelope identifier not being tracked for the partition
     */
    public void resetLastGC(int nPid, long nMinEnvId) {
        // Stores the id just below nMinEnvId, never below -1: nMinEnvId 250 stores 249, and
        // nMinEnvId 0 stores -1, so the next collection starts at id 0.
        f_mapLastGC.put(nPid, Math.max(-1L, nMinEnvId - 1));
    }

    /**
     * Notify the GC daemon that the specified partition is incoming.
     *
     * @param nPid the partition identifier
     */
    public void notifyIncomingPartition(int nPid) {
        // A true flag asks run() to sweep this partition; run() adds missing partitions with
        // putIfAbsent, so this explicit flag is never overwritten there.
        f_mapSweepRequired.put(nPid, true);
    }

    /**
     * Notify the GC daemon that the specified partition is departed.
     *
     * @param nPid the partition identifier
     */
    public void notifyDepartedPartition(int nPid) {
        // Removing the entry changes the key set that run() compares after a sweep pass, which can
        // trigger a re-scan.
        f_mapSweepRequired.remove(nPid);
    }

    /**
     * Whether orphaned envelope sweep is enabled.  The sweep is used to
     * collect and dispose records for which there are not active destinations.
     *
     * @return {@code true} if orphan sweep is enabled
     */
    public boolean isOrphanSweepEnabled() {
        // The value is read once when the class loads, from coherence.federation.gc.orphansweep,
        // defaulting to true.
        return ORPHAN_SWEEP_ENABLED;
    }

    /**
     * Perform garbage collection on envelopes for the range of envelope ids specified
     * for the specified partition in a range of partition key-values.  The GC results may be
     * exercised on the current thread (blocking) or as an asynchronous task.  Various
     * {@link Exception}s may be raised as a result of executing non-blocking, though exceptions
     * in the server may not be forwarded to the calling thread or grid daemon.
     *
     * @param nPid   the partition id
     * @param nStart (inclusive) start identifier for the range of envelopes to be disposed
     * @param nEnd   (inclusive) end identifier for the range of envelopes to be disposed
     * @param fBlock {@code true} if the operation is to be performed on the current thread
     *               (blocking)
     *
     * @throws Exception when fBlock is {@code true} any exception raised in the server is
     *                   forwarded to the calling thread; otherwise exceptions may occur on
     *                   a background thread.
     */
    protected void gc(int nPid, long nStart, long nEnd, boolean fBlock) throws Exception {
        if (JournalTrace.isEnabled()) {
            JournalTrace.log(String.format("partition %d|Executing GC (%s) for range %s - %s", nPid,
                fBlock ? "blocking" : "non-blocking", nStart, nEnd), 7);
        }

        // The record list exists only in blocking mode; every later use is guarded by fBlock, so
        // null is never dereferenced.
        Collection<GCRecord> gcExecutions = fBlock ? new ArrayList<>() : null;

        // Batch size; each invokeAll call carries at most this many keys.
        final long SIZE_GC_INVOKEALL = 100;
        for (long nPartStart = nStart; nPartStart <= nEnd; nPartStart += SIZE_GC_INVOKEALL) {
            // Caps the last batch at nEnd: nStart 0 and nEnd 250 give batches 0-99, 100-199 and
            // 200-250.
            long nPartEnd = Long.min(nEnd, nPartStart + SIZE_GC_INVOKEALL - 1);
            Set<PartitionAwareLong> setKeys = instantiateKeySet(nPid, nPartStart, nPartEnd);
            // Blocking batches run as priority tasks with a timeout. The error continuation
            // carries this batch's start so that a failed removal can rewind the last collected
            // id.
            AsynchronousProcessor agent = f_control.instantiateProcessor(wrapPriority(EnvelopeRemoveProcessor.INSTANCE, fBlock),
                nPid, null, new GCErrorContinuation<RuntimeException>(nPid, nPartStart));
            // The agent is submitted here and, being a Future, is what processGCExecutions later
            // waits on; in non-blocking mode nothing waits for it.
            f_control.getEnvelopeCache().invokeAll(setKeys, agent);

            // gc keys are in order; update last gc value to the greatest committed
            // envelope identifier for which we have removed entries
            if (nPartStart == 0 || !f_mapLastGC.containsKey(nPid) ||
                (nPartStart - 1) == f_mapLastGC.get(nPid)) {
                f_mapLastGC.put(nPid, nPartEnd);
            }

            // Only blocking calls keep a record per batch so that failures can be surfaced to the
            // caller.
            if (fBlock) {
                gcExecutions.add(new GCRecord(agent, nPartStart, nPartEnd));
            }
        }

        // Note: blocking GC executions are only checked once all of them
        //       have been submitted above
        if (fBlock) {
            try {
                // All batches are submitted before any is awaited, so they can run concurrently;
                // the list is cleared whether waiting succeeds or throws.
                processGCExecutions(gcExecutions);
            }
            finally {
                gcExecutions.clear();
            }
        }
    }

    /**
     * Handle the specified interrupt to this daemon thread. By default, the
     * interrupt is logged and this daemon is stopped.
     * <p>
     * This method is called by {@link #run()} when it encounters an
     * {@link InterruptedException}. Any additional handling of interrupts
     * is expected to occur within this method.
     * <p>
     * Note: this method is expected to execute on this thread.
     *
     * @param ie   the InterruptedException thrown by the thread
     */
    protected void handleInterrupt(InterruptedException ie) {
        // Nothing is logged when error logging is disabled, but the daemon is still stopped.
        if (CacheFactory.isLogEnabled(Base.LOG_ERR)) {
            CacheFactory.log("JournalRecordGCDaemon interrupted. Stopping thread.", Base.LOG_ERR);
            CacheFactory.log(ie);
        }
        // Clears the thread's interrupt status before stop() is called.
        Thread.interrupted();
        stop();
    }

    /**
     * Wait for the given async GC records to complete and then return control.
     *
     * @param gcExecutions The expected GC records to return
     */
    protected void processGCExecutions(Collection<GCRecord> gcExecutions) {
        // An empty collection returns at once, so no future is ever queried.
        if (gcExecutions.isEmpty()) {
            return;
        }

        for (GCRecord record : gcExecutions) {
            try {
                // Futures are awaited in submission order, and the first failure ends the wait,
                // leaving later batches unchecked.
                record.getFuture().get();
            }
            catch (InterruptedException e) {
                // An interrupt stops the daemon, and the remaining records are abandoned.
                handleInterrupt(e);
                return;
            }
            catch (ExecutionException e) {
                String sMsg = "Exception raised processing GC range %s - %s";
                if (CacheFactory.isLogEnabled(Base.LOG_ERR)) {
                    CacheFactory.log(String.format(sMsg, record.getStart(), record.getEnd()), Base.LOG_ERR);
                    CacheFactory.log(e);
                }
                // The failure is rethrown unchecked so that gc() and then run() see it; run()
                // reacts by clearing the sweep map.
                throw Base.ensureRuntimeException(e);
            }
        }
    }

    /**
     * Optionally wrap the given Processor in a {@link PriorityProcessor} to guarantee
     * that resources are available for processing. If service load is extremely high
     * the delay obtaining resources can be long. For this reason the synchronous
     * gc entry point limits execution timeout and will hopefully have no noticeable impact
     * on service latency (though at the possible cost of delaying cluster maintenance).
     *
     * @param entryProcessor  A session processor
     * @param fBlocking Whether to wrap the given entryProcessor into a PriorityProcessor
     *
     * @return The possibly wrapped processor
     */
    protected InvocableMap.EntryProcessor<?, ?, ?> wrapPriority(InvocableMap.EntryProcessor<?, ?, ?> entryProcessor,
                                                                boolean fBlocking) {
        // Non-blocking callers get the same processor instance back, unwrapped.
        InvocableMap.EntryProcessor<?, ?, ?> wrapped = entryProcessor;
        if (fBlocking) {
            PriorityProcessor<?, ?, ?> priorityProcessor = new PriorityProcessor<>(entryProcessor);
            // The timeout comes from GC_TASK_TIMEOUT, which is
            // coherence.federation.gc.task.timeout and defaults to 60000 ms.
            priorityProcessor.setExecutionTimeoutMillis(GC_TASK_TIMEOUT);
            wrapped = priorityProcessor;
        }

        return wrapped;
    }

    /**
     * Continuation to use for background GC processing of partition key spaces.  In
     * addition to logging error it resets last GC for partition to the start of the
     * processing range (or lower).
     *
     * @param <T> the type of exception handled
     */
    private class GCErrorContinuation<T extends Throwable> implements Continuation<T> {
        /**
         * Construct a GCErrorContinuation for the given partition and state.
         *
         * @param nPid     The partition identifier
         * @param nStart   The start envelope identifier processed
         */
        public GCErrorContinuation(int nPid, long nStart) {
            // The partition and batch start identify which last-collected value to rewind if the
            // batch fails.
            f_nPid = nPid;
            f_nStart = nStart;
        }

        @Override
        public void proceed(T t) {
            // The last collected id is rewound to just below the failed batch when nothing is
            // recorded or the record is at or past the batch start. If batch 100-199 had recorded
            // 199 and fails, 99 is stored and run() resubmits from 100; a record already at 49
            // from an earlier failure stays at 49.
            if (!f_mapLastGC.containsKey(f_nPid) || (f_nStart <= f_mapLastGC.get(f_nPid))) {
                resetLastGC(f_nPid, f_nStart);
            }
            // The stack trace is logged at error level with no check for whether logging is
            // enabled.
            CacheFactory.log(Base.printStackTrace(t), Base.LOG_ERR);
        }

        /**
         * Partition whose last collected id may be rewound.
         */
        private final int f_nPid;
        /**
         * First id of the batch this continuation covers.
         */
        private final long f_nStart;
    }

    /**
     * A GCRecord contains an asynchronous operation and the range it represents.
     */
    protected static class GCRecord {
        /**
         * Construct a GC Record for given future and envelope identifier range.
         *
         * @param future The async operation backing the record
         * @param nStart The start of the (inclusive) envelope identifier range
         * @param nEnd   The end of the (inclusive) envelope identifier range
         */
        public GCRecord(Future<?> future, long nStart, long nEnd) {
            f_future = future;
            f_nStart = nStart;
            f_nEnd = nEnd;
        }

        /**
         * Retrieve the future.
         *
         * @return the future
         */
        public Future<?> getFuture() {
            return f_future;
        }

        /**
         * Retrieve the start envelope identifier being processed.
         *
         * @return the identifier
         */
        public long getStart() {
            return f_nStart;
        }

        /**
         * Retrieve the end envelope identifier being processed.
         *
         * @return the identifier
         */
        public long getEnd() {
            return f_nEnd;
        }

        /**
         * The asynchronous processor of one batch, awaited by processGCExecutions.
         */
        private final Future<?> f_future;
        /**
         * Inclusive batch bounds, used only in the failure log message.
         */
        private final long f_nStart;
        private final long f_nEnd;
    }

    /**
     * Do work for this thread.
     */
    public void run() {
        // Each pass reads these through locals fetched once, so the control's federation and
        // sequence are assumed fixed for the thread's lifetime.
        FederatedCacheControl control = f_control;
        Federation            federation = control.getFederation();
        EnvelopeSequence      sequence   = control.getEnvelopeSequence();

        // indicates whether the partition ownership may have changed during
        // the previous sweep
        boolean fNotifyControl = false;
        // Set after a notification check finds that the set of sweep partitions changed; while
        // true, partitions already swept are skipped.
        boolean fRescan        = false;

        Map<Integer,Boolean> mapSweep          = f_mapSweepRequired;
        Set<Integer>         sweepPartitions   = null;
        boolean              fSweepEnabled     = isOrphanSweepEnabled();
        // Once true, the before-and-after comparison of sweep partitions is skipped and the
        // controller is notified directly.
        boolean              fGcError          = false;

        // Keyed by partition id; each array is indexed by participant id, which the inner loop
        // resolves through federation.findParticipant.
        Map<Integer, ParticipantTracker[]> mapPartitionTracker =
            control.getReplicationStatus().getParticipantTrackerMap();

        while (!isStopping()) {
            // if orphan sweep is enabled, fetch the most recent sweep list for partitions
            if (fSweepEnabled && sweepPartitions == null) {
                // Snapshot of the partitions awaiting a sweep at the start of a pass; it is
                // replaced only after a notification check.
                sweepPartitions = new HashSet<>(mapSweep.keySet());
            }

            try {
                // Passes run at most about once a second; an interrupt during the sleep stops the
                // daemon.
                Blocking.sleep(1000);
            }
            catch (InterruptedException e) {
                handleInterrupt(e);
                return;
            }

            // due to potential re-balancing and re-sizes these loops are defensive
            // by nature; catching generic exceptions in cases where the tracker map
            // is in an inconsistent state to this service instance
            for (Map.Entry<Integer, ParticipantTracker[]> entry : mapPartitionTracker.entrySet()) {
                // Checked per partition so that stopping does not wait for a whole pass.
                if (isStopping()) {
                    return;
                }

                int nPid = entry.getKey();

                // ignore partitions we don't own
                if (!control.isPartitionOwned(nPid)) {
                    // Dropping the entry means that if the partition returns, putIfAbsent below
                    // re-adds it as needing a sweep.
                    if (fSweepEnabled) {
                        // partition is no longer owned, clear sweep list for
                        // this node (if we ever get this partition id
                        // re-assigned to us we will have to sweep anyway)
                        mapSweep.remove(nPid);
                        if (JournalTrace.isEnabled()) {
                            JournalTrace.log(String.format("partition %d|skipping GC as partition may no longer be owned", nPid),
                                7);
                        }
                    }
                    continue;
                }

                // The -1 defaults remain when no controller is usable, which makes the nProcessed
                // check below skip collection.
                long nProcessed = -1L;
                long nSent      = -1L;
                long nAck       = -1L;

                Long LLastGC  = f_mapLastGC.get(nPid);
                // With no recorded value, -1 makes collection start at id 0.
                long nLastGC  = LLastGC == null ? -1L : LLastGC;

                int cInactive = 0;
                int cActive   = 0;

                Boolean fSweepPid = null;

                // when re-scanning, skip partitions that have already been swept
                if (fSweepEnabled) {
                    // New partitions default to needing a sweep, while an existing false flag
                    // (already swept) is left unchanged.
                    mapSweep.putIfAbsent(nPid, true);
                    fSweepPid = mapSweep.get(nPid);

                    // During a re-scan, only partitions still flagged true are handled again.
                    if (fRescan && fSweepPid != null && !fSweepPid) {
                        // partition is previously swept but ownership has since changed;
                        // skip
                        if (JournalTrace.isEnabled()) {
                            JournalTrace.log(String.format("partition %d|Partition previously scanned.  Continuing ...",
                                nPid), 7);
                        }
                        continue;
                    }
                }

                // consider all participants when calculating GC
                ParticipantTracker[] aTracker = entry.getValue();
                // Participant i's controller is looked up by name, and tracker aTracker[i] is read
                // only when that controller is usable.
                for (int i = 0, len = aTracker.length; i < len; ++i) {
                    String               sParticipant = federation.findParticipant(i).getName();
                    DestinationController controller  = control.getController(sParticipant);

                    // a missing destination is not counted at all
                    if (controller == null) {
                        // A participant with no controller counts as neither active nor inactive.
                        continue;
                    }

                    // a bad destination won't be able to forward liveliness status or ack it
                    if (controller.isStopped() || controller.isFailed()) {
                        // Stopped or failed destinations cannot acknowledge, so their trackers are
                        // ignored and they count toward the inactive case.
                        cInactive++;
                        continue;
                    }

                    ParticipantTracker tracker = aTracker[i];
                    // The first active tracker seeds the values and later ones lower them;
                    // trackers with acks 120 and 80 give nAck 80.
                    if (cActive == 0) {
                        nProcessed = tracker.getLastProcessed();
                        nSent      = tracker.getLastSent();
                        nAck       = tracker.getAck();
                    }
                    else {
                        nProcessed = Math.min(nProcessed, tracker.getLastProcessed());
                        nSent      = Math.min(nSent, tracker.getLastSent());
                        nAck       = Math.min(nAck, tracker.getAck());
                    }
                    ++cActive;
                }

                // all participants are active: flag a previously swept partition
                // as requiring a sweep again
                if (fSweepEnabled && cActive > 0 && cInactive == 0) {
                    // Re-arming the flag once all destinations are usable means a later outage
                    // will trigger a fresh sweep of this partition.
                    fSweepPid = mapSweep.get(nPid);
                    if (fSweepPid != null && !fSweepPid) {
                        mapSweep.put(nPid, true);
                    }
                }

                // only envelopes that have been both sent and acknowledged may be collected
                long nMaxGC = Math.min(nAck, nSent);

                // Because cInactive is never negative, this branch runs unless every counted
                // controller is inactive and at least one exists; with no controllers at all it is
                // entered, but nProcessed stays -1 and the partition is skipped.
                if (cActive != 0 || cInactive <= 0) {
                    // Nothing is collected before anything has been processed or when no id beyond
                    // the last collected one is eligible; with last GC 49 and nMaxGC 80, ids 50-80
                    // are removed.
                    if (nProcessed < 1 || nMaxGC <= nLastGC) {
                        continue;
                    }

                    // Non-blocking failures surface through GCErrorContinuation, so exceptions
                    // here are dropped.
                    try {
                        // non-blocking GC while participants are active
                        gc(nPid, nLastGC + 1, nMaxGC, false);
                    }
                    catch (Exception e) {
                        // exception handled on executing thread
                    }
                }
                // distribution is inactive and local partition has not been swept
                else {
                    // Notification is requested only when sweeping is enabled, which also
                    // guarantees sweepPartitions was set at the start of the pass.
                    fNotifyControl = fSweepEnabled;

                    // With no usable destination, nothing will be acknowledged, so everything
                    // committed so far is removed.
                    long nLastCommitted = sequence.getLatestCommitted(nPid);

                    // GC (blocking if orphan sweep is enabled) ...
                    if (nLastCommitted > nLastGC) {
                        try {
                            // Blocking when sweeping is enabled, so removal finishes before the
                            // orphan scan of the same partition.
                            gc(nPid, nLastGC + 1, nLastCommitted, fSweepEnabled);
                        }
                        catch (Exception e) {
                            // track that something failed in this iteration
                            CacheFactory.log("Caught exception while processing blocking GC actions", Base.LOG_ERR);
                            fGcError = true;

                            // failure in the sweep for this processing means we should clear
                            // the set - in which case, when the operation is re-attempted we
                            // must sweep all partitions
                            mapSweep.clear();
                            // Clearing the map makes every owned partition re-added as needing a
                            // sweep on the next pass, and the break abandons the rest of this
                            // pass.
                            break;
                        }
                    }

                    if (fSweepEnabled) {
                        // retrieve the latest status of this partition; the sweep or a
                        // rebalance may have changed it
                        fSweepPid = mapSweep.get(nPid);
                    }
                    if (!fSweepEnabled || fSweepPid == null || !fSweepPid) {
                        continue;
                    }

                    // mark the partition as processed by this node
                    mapSweep.put(nPid, false);

                    if (JournalTrace.isEnabled()) {
                        JournalTrace.log(String.format("partition %d|No active participants; performing scan for orphaned records ...",
                            nPid), 7);
                    }

                    try {
                        // Invoking on the partition key runs the orphan processor once against
                        // that partition, as a priority task with the GC timeout.
                        control.getEnvelopeCache().invoke(SimplePartitionKey.getPartitionKey(nPid),
                            wrapPriority(OrphanProcessor.INSTANCE, true));
                    }
                    catch (Exception e) {
                        // A ClassNotFoundException moves on to the next partition without setting
                        // fGcError or clearing the sweep map.
                        if (e.toString().contains("ClassNotFoundException")) {
                            continue;
                        }
                        if (CacheFactory.isLogEnabled(Base.LOG_ERR)) {
                            String sMsg = "Unexpected error raised while performing sweep for orphaned federation records in partition %s";
                            CacheFactory.log(String.format(sMsg, nPid), Base.LOG_ERR);
                            CacheFactory.log(e);
                        }

                        // as above, mark the error and clear the sweep set so that
                        // all partitions are swept again
                        fGcError = true;
                        mapSweep.clear();
                        break;
                    }
                }
            }

            // we've processed through the list of partitions; if we should
            // notify the controller of a potential change to partition
            // ownership then do so
            if (fNotifyControl) {
                if (!fGcError) {
                    // comparing the set before and after sweeping tells us if the
                    // partition ownership has changed; if so, re-scan before
                    // notifying the controller
                    HashSet<Integer> setPreCheck = new HashSet<>(mapSweep.keySet());
                    fRescan = !sweepPartitions.equals(mapSweep.keySet());
                    sweepPartitions = setPreCheck;

                    if (fRescan) {
                        JournalTrace.log("Partition ownership change during GC; re-scanning", 7);
                        // The notification is skipped for now; the next pass, with fRescan set,
                        // handles only partitions not yet swept.
                        continue;
                    }
                    else {
                        JournalTrace.log("Partition ownership stable after GC; no re-scan necessary", 7);
                    }
                }
                JournalTrace.log("Notifying controller GC completed", 7);
                // Reached after a stable pass, or directly after a GC or sweep error.
                f_control.notifyGCCompleted();
            }
        }
    }

    /**
     * An indicator of whether orphan sweep for this node is enabled.
     */
    private static final boolean ORPHAN_SWEEP_ENABLED = Config.getBoolean("coherence.federation.gc.orphansweep",
                                                                          true);

    /**
     * A timeout in milliseconds to apply to GC tasks when run as priority tasks.
     */
    private static final int GC_TASK_TIMEOUT = Config.getInteger("coherence.federation.gc.task.timeout", 60000);

    /**
     * The control with which this daemon works and which is notified when GC completes.
     */
    private final FederatedCacheControl f_control;

    /**
     * Map of partitions needing to be scanned for remnants of orphaned destinations.
     */
    private final ConcurrentMap<Integer,Boolean> f_mapSweepRequired = new ConcurrentHashMap<>();

    /**
     * The last envelope id successfully GC'd for a partition.
     */
    private final ConcurrentMap<Integer,Long> f_mapLastGC = new ConcurrentHashMap<>();
}
