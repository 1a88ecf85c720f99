/*
 * Handles one replicate acknowledgement from a remote participant on the sending side. It records
 * ack time and counts on the participant's DestinationController and drops the ack if no
 * participant name is present or the partition is no longer owned here. It then either reports a
 * remote error or acts on the returned action. Updates to JournalReplicationStatus (ack, reset for
 * retry, skip) are not applied inline but queued through controller.addRunnable, while statistics,
 * logging and events happen directly in run(). Sync requests are found by looking up each record
 * id between the local last ack and the message's last id in the envelope cache.
 */
package com.tangosol.internal.federation.service;

import com.tangosol.internal.federation.journal.PartitionAwareLong;
import com.tangosol.internal.federation.journal.SyncRequest;
import com.tangosol.internal.federation.protocol.ReplicateAckMessage;
import com.tangosol.internal.federation.service.destination.DestinationController;
import com.tangosol.internal.federation.service.tracker.JournalReplicationStatus;
import com.tangosol.internal.federation.util.JournalTrace;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;
import com.tangosol.net.events.federation.FederatedConnectionEvent;
import com.tangosol.net.events.federation.FederatedPartitionEvent;
import com.tangosol.net.partition.PartitionSet;
import com.tangosol.util.Base;

import java.time.Instant;

/**
 * ReplicateAckMessageHandler is responsible for processing a {@link ReplicateAckMessage} received from a
 * federation participant following the replication of one or more {@link
 * com.tangosol.internal.federation.journal.JournalRecord JournalRecords} made to a remote cluster.
 *
 * @see FederatedCacheControl
 * @see ReplicateAckMessage
 *
 */
public class ReplicateAckMessageHandler
        implements Runnable
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Construct a ReplicateAckMessageHandler.
     *
     * @param control  the FederatedCacheControl containing state used during processing
     * @param message  the ReplicateAckMessage to process
     */
    public ReplicateAckMessageHandler(FederatedCacheControl control, ReplicateAckMessage message)
        {
        f_control      = control;
        f_message      = message;
        }

    // ----- Runnable interface ---------------------------------------------

    @Override
    public void run()
        {
        // The participant name and the last acknowledged record id (partition plus record id)
        // drive everything below; the partition id is read before the null check, so the message
        // must always carry a last id.
        final String        sParticipant = f_message.getParticipantName();
        final PartitionAwareLong last    = f_message.getLast();
        final int           nPid         = last.getPartitionId();

        // Without a participant name there is no controller to update, so the ack is only traced
        // and dropped.
        if (sParticipant == null)
            {
            JournalTrace.trace(JournalTrace.Event.REPLICATE_RESPONSE_IGNORED, nPid, sParticipant, null);
            return;
            }
        // The controller is created on demand, so an ack from a participant not yet seen still
        // gets a controller for its timestamp and counters.
        final DestinationController controller = f_control.ensureController(sParticipant);
        long ldtNow = Base.getLastSafeTimeMillis();
        // The ack timestamp and acked count are recorded before the ownership check, so acks for
        // partitions that have moved away still count as traffic from the participant.
        controller.setLastAckTimestamp(ldtNow);
        controller.incrementMsgsAckedCount();
        // Once the partition has moved to another member its replication status is not kept here,
        // so the ack is traced and ignored.
        if (!f_control.isPartitionOwned(nPid))
            {
            JournalTrace.trace(JournalTrace.Event.REPLICATE_RESPONSE_IGNORED, nPid, sParticipant, null);
            return;
            }
        // This local last ack is the lower bound of the id range scanned for sync requests below;
        // for example a local last ack of 10 and a message last id of 13 means ids 11, 12 and 13
        // are examined.
        final long nLocalLastAck = f_control.getReplicationStatus().getLastAck(sParticipant, nPid);
        final ReplicateAckMessage.Action action = f_message.getAction();
        final Throwable error = f_message.getError();

        // A remote error with a RETRY action is not treated as an error here; it falls through to
        // the RETRY branch of the switch instead.
        if (error != null && action != ReplicateAckMessage.Action.RETRY)
            {
            // Stays empty unless the throttle below allows a full stack trace in this log line.
            String sStacktrace = "";

            // log the stack trace at most once every 10 minutes
            if (ldtNow > controller.getLastReplicateStackTraceLogged() + 600000L)
                {
                // With a last logged time of 1,000,000 and now at 1,500,000, 1,500,000 is not
                // greater than 1,600,000, so the trace is suppressed; the first error after
                // 1,600,000 prints it and moves the window forward.
                sStacktrace = Base.printStackTrace(error) + "(suppressing stack traces for 10 minutes)";
                controller.setLastReplicateStackTraceLogged(ldtNow);
                }
            CacheFactory.log(String.format("Participant %s reported Exception %s while performing replication: ",
                               sParticipant, error) + sStacktrace, Base.LOG_ERR);

            // Listeners are told about the connection error before the envelope is inspected,
            // whatever kind of record failed.
            f_control.getDispatcher().dispatchFederatedConnectionEvent(FederatedConnectionEvent.Type.ERROR, sParticipant);
            controller.incrementErrorResponses();
            NamedCache cacheEnv = f_control.getEnvelopeCache();

            // The error is filed as a replicate-all failure when the last record is a sync request
            // or the partition is flagged for replicate-all; otherwise it is stored as the last
            // ordinary replicate exception.
            if (!SyncRequest.isSyncRequest(cacheEnv.get(last)) &&
                !controller.isReplicateAll(last.getPartitionId()))
                {
                controller.setReplicateMessageLastException(String.format("Participant %s reported Exception %s while sending ReplicateMessage %s: ",
                        sParticipant, error, last) + Base.printStackTrace(error));
                }
            else
                {
                // Marks replicate-all activity on the controller before each failed sync request
                // in the range is counted, recorded and announced.
                controller.updateReplicateAllTime();
                // examine all record ids between the local last ack and the remote last received id;
                // it is not known at this point which of them are sync requests
                for (long i = nLocalLastAck + 1; i <= last.getLong(); i++)
                    {
                    // Every sync request in the range gets its own error count, stored exception
                    // text and notification, so three sync requests produce three notifications.
                    if(SyncRequest.isSyncRequest(cacheEnv.get(new PartitionAwareLong(nPid, i))))
                        {
                        // Updates the statistics
                        controller.incrementReplicateAllPartitionErrors();
                        String sMessage = String.format("Participant %s at %s reported Exception %s while performing replicateAll: ",
                                                        sParticipant, Instant.ofEpochMilli(Base.getSafeTimeMillis()), error)
                                          + Base.printStackTrace(error);
                        controller.setReplicateAllLastException(sMessage);
                        // Sends the notification
                        f_control.emitNotification("replicateAll.response.error", sParticipant, sMessage);
                        }
                    }
                }
            // Even after an error the range is acknowledged, queued on the controller, so the
            // failed records are not resent.
            controller.addRunnable(() ->
                    f_control.getReplicationStatus().ack(sParticipant, last));
            return;
            }

        // collect statistics
        final long cPendingMillis    = f_message.getBatchPendingMillis();
        // Apply time is measured by the remote side; round trip is the local receive time minus
        // the original send time.
        final long cApplyMillis      = f_message.getApplyDurationMillis();
        final long cRoundtripMillis = f_message.getReceivedTimestamp() - f_message.getRequestSentTime();

        controller.incrementPendingMillisCount(cPendingMillis);
        controller.incrementJRecordsApplyMillisCount(cApplyMillis);
        // Remote apply time is removed from the round trip so the counter holds transport and
        // queuing time; received 1500, sent 1000 and apply 120 add 380.
        controller.incrementRoundTripMillisCount(cRoundtripMillis - cApplyMillis);

        // dispatch based on action
        switch (action)
            {
            // Sync requests among the newly acknowledged ids are counted as replicate-all progress
            // and optionally announced as SYNCED partition events.
            case ACCEPTED:
                NamedCache cacheEnv = f_control.getEnvelopeCache();

                // Only the last record and the partition's replicate-all flag decide whether the
                // range is scanned, so sync requests earlier in the range are counted only when
                // one of these holds.
                if (SyncRequest.isSyncRequest(cacheEnv.get(last)) ||
                    controller.isReplicateAll(last.getPartitionId()))
                    {
                    controller.updateReplicateAllTime();
                    // examine all record ids between the local last ack and the remote last received id;
                    // it is not known at this point which of them are sync requests
                    controller.incrementReplicateAllProcessed(cacheEnv, nPid, nLocalLastAck + 1, last.getLong());
                    }
                // The second scan over the same range runs only when someone listens for SYNCED,
                // avoiding cache lookups otherwise; one event is dispatched per sync request
                // found.
                if (f_control.getDispatcher().isSubscribed(FederatedPartitionEvent.Type.SYNCED))
                    {
                    for (long i = nLocalLastAck + 1; i <= last.getLong(); i++)
                        {
                        if(SyncRequest.isSyncRequest(cacheEnv.get(new PartitionAwareLong(nPid, i))))
                            {
                            f_control.dispatchFederatedPartitionEvent(FederatedPartitionEvent.Type.SYNCED, nPid, sParticipant);
                            }
                        }
                    }
                // The ack is applied later, on the controller's queue, not inside this handler.
                controller.addRunnable(() ->
                    f_control.getReplicationStatus().ack(sParticipant, last));
                break;
            case RETRY:
                // All retry work is queued: the participant's position in the partition is rewound
                // to its last ack, the partition is reported as pending so records are sent again,
                // and sending is delayed.
                controller.addRunnable(() ->
                    {
                    JournalTrace.trace(JournalTrace.Event.REPLICATE_RESPONSE_RECEIVED, nPid, sParticipant,
                        () -> String.format("retry requested for record ids %d - %d",
                        f_message.getLastAck() + 1, last.getLong()));
                    f_control.getReplicationStatus().resetParticipantToLastAck(sParticipant, nPid);
                    PartitionSet parts = f_control.instantiatePartitionSet();
                    parts.add(nPid);
                    controller.notifyPending(parts);
                    // delay further sending to this participant
                    controller.delaySending();
                    controller.incrementRetryResponses();
                    });
               break;
            // The remote side reports a skip up to its last ack; the local processed, sent and
            // acked positions are all advanced to that id so nothing before it is resent.
            case SKIPPED:
                final long nLastAck = f_message.getLastAck();
                controller.addRunnable(() ->
                    {
                    JournalTrace.trace(JournalTrace.Event.REPLICATE_RESPONSE_RECEIVED, nPid, sParticipant,
                         () -> String.format("skip message id = %d", nLastAck));
                    JournalReplicationStatus repStatus = f_control.getReplicationStatus();
                    repStatus.advanceLastProcessed(sParticipant, nPid, nLastAck);
                    repStatus.advanceLastSent(sParticipant, nPid, nLastAck);
                    repStatus.ack(sParticipant, new PartitionAwareLong(nPid, nLastAck));
                    });
                break;
            // A stale stream id is logged as an error but the range is still acknowledged, so
            // replication moves on past it.
            case STALE:
                CacheFactory.log(String.format("partition %d|%s|stale partition stream id reported by participant %s",
                                    nPid, JournalTrace.Event.REPLICATE_RESPONSE_RECEIVED, sParticipant), Base.LOG_ERR);
                controller.addRunnable(() ->
                    f_control.getReplicationStatus().ack(sParticipant, last));
                break;
            // A rejection does not acknowledge anything; the controller and the control are both
            // told about the error.
            case REJECTED:
                String sErr = String.format("partition %d|%s|rejected by participant %s",
                                 nPid, JournalTrace.Event.REPLICATE_RESPONSE_RECEIVED, sParticipant);
                CacheFactory.log(sErr, Base.LOG_ERR);
                controller.onError(sErr);
                f_control.notifyError(sParticipant, sErr);
                break;
            // An action not handled above is treated like a rejection: logged, reported to the
            // controller and passed to notifyError, with no ack.
            default:
                sErr = String.format("partition %d|%s|unknown action %s from participant %s",
                                 nPid, JournalTrace.Event.REPLICATE_RESPONSE_RECEIVED, action, sParticipant);
                CacheFactory.log(sErr, Base.LOG_ERR);
                controller.onError(sErr);
                f_control.notifyError(sParticipant, sErr);
                break;
            }
        }

    // ----- data members ---------------------------------------------------

    private final FederatedCacheControl  f_control;
    /**
     * The acknowledgement being processed; it is read again inside the queued retry task for the
     * trace text.
     */
    protected   final ReplicateAckMessage f_message;
    }
