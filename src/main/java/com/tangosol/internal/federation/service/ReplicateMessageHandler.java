/*
 * Applies a ReplicateMessage received from a remote participant to local caches and sends back
 * exactly one ReplicateAckMessage through the supplied continuation. run() starts
 * ReplicationInitiator, which splits each journal record's entries by AckKey (source partition,
 * participant, target partition) and invokes one ApplyProcessor per group on the journal record
 * ack cache. Each processor reports to ReplicationObserver, which collects results until the
 * expected count is reached and hands the result with the highest last ack to ResponseHandler.
 * ResponseHandler turns that result into the ack, asking for a resend when a gap is detected, and
 * ErrorHandler turns any failure into a RETRY or error ack. The shared flag m_fResponseSent makes
 * later paths only trace instead of sending a second response.
 */
package com.tangosol.internal.federation.service;

import com.oracle.common.base.Continuation;
import com.oracle.common.net.exabus.EndPoint;
import com.tangosol.internal.federation.journal.AckKey;
import com.tangosol.internal.federation.journal.ApplyProcessor;
import com.tangosol.internal.federation.journal.JournalRecord;
import com.tangosol.internal.federation.journal.JournalRecordEntry;
import com.tangosol.internal.federation.journal.PartitionAwareLong;
import com.tangosol.internal.federation.protocol.PartitionStreamId;
import com.tangosol.internal.federation.protocol.ReplicateAckMessage;
import com.tangosol.internal.federation.protocol.ReplicateMessage;
import com.tangosol.internal.federation.service.bus.DisconnectedException;
import com.tangosol.internal.federation.service.management.Origin;
import com.tangosol.internal.federation.util.JournalTrace;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.Member;
import com.tangosol.net.RequestPolicyException;
import com.tangosol.net.messaging.Message;
import com.tangosol.util.Base;
import com.tangosol.util.WrapperException;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** ReplicateMessageHandler is responsible for processing a {@link ReplicateMessage} received from a
 * federation participant at a remote cluster.
 *
 * @see FederatedCacheControl
 */
public class ReplicateMessageHandler
        implements Runnable
    {

    // ----- constructors ---------------------------------------------------

    /** Construct a ReplicateMessageHandler.
     *
     * @param control          the {@link FederatedCacheControl} containing state used during processing
     * @param request          the ReplicateMessage to process
     * @param continuation     the Continuation to isssue a {@link ReplicateAckMessage}
     *                         when processing is complete
     * @param nPid             the partition id used to guide single-threaded
     *                         processing of a of a {@link ReplicateMessage}
     * @param sSrcParticipant  the source Id of the participant sending the {@link ReplicateMessage}
     */
    public ReplicateMessageHandler(FederatedCacheControl control,
                                   ReplicateMessage request,
                                   Continuation<Message> continuation,
                                   int nPid, String sSrcParticipant)
        {
        // The Origin holds per-participant statistics and the throttle time for stack traces,
        // shared by all handlers for the same source participant.
        f_control          = control;
        f_origin           = control.ensureOrigin(sSrcParticipant);
        f_request          = request;
        f_continuation     = continuation;
        f_nPid             = nPid;
        f_sSrcParticipant  = sSrcParticipant;
        // The four continuations are created once per handler so every ApplyProcessor of this
        // message reports into the same observer and error handler, and the observer's result list
        // and count are shared across them.
        f_errorHandler     = new ErrorHandler();
        f_responseHandler  = new ResponseHandler();
        f_observer         = new ReplicationObserver();
        f_initiator        = new ReplicationInitiator();
        }

    // ----- Runnable interface ---------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public void run()
        {
        // Processing is launched first; request statistics are updated after the processors have
        // been invoked, so that update does not delay the apply work.
        f_initiator.proceed(null);
        f_control.ensureOrigin(f_sSrcParticipant).updateStatsOnRequest(f_request);
        }

    // ----- helpers --------------------------------------------------------

    /** Return a instance of {@link ReplicateAckMessage} to respond to
     *  the source participant of the {@link ReplicateMessage}.
     *
     *  @return the new ReplicateAckMessage
     */
    protected ReplicateAckMessage instantiateReplicateResponse()
        {
        // The response is built from the request's end point so it goes back over the same
        // connection; applyReplicateRequest copies request details into it.
        ReplicateMessage request = f_request;

        ReplicateAckMessage response = (ReplicateAckMessage) f_control.getEndPointManager()
                .getMessageFactory(request.getEndPoint())
                .createMessage(ReplicateAckMessage.TYPE_ID);

        response.applyReplicateRequest(request);

        return response;
        }

    @Override
    public String toString()
        {
        return "ReplicateMessageHandler{" +
                "request=" + f_request +
                '}';
        }

    // ----- inner class ErrorHandler ---------------------------------------

    /** Error Handler continuation for use with ApplyProcessors. */
    protected class ErrorHandler
            implements Continuation<Throwable>
        {
        // ---- Continuation interface -------------------------------------

        @Override
        public void proceed(Throwable t)
            {
            // A lost connection means no ack can be delivered, so the continuation is completed
            // with null rather than a response.
            if (t instanceof DisconnectedException)
                {
                JournalTrace.log("EndPoint source for ReplicateMessage was disconnected; discarding ReplicateAckMessage",
                                 7);
                f_continuation.proceed(null);
                f_control.decrementPendingRecordCount();
                return;
                }

            try
                {
                // Only one ack may go out per request; if the response handler or an earlier error
                // already sent one, this failure is only traced.
                if (!m_fResponseSent)
                    {
                    // prepare a error response based on the error type
                    final ReplicateAckMessage response = instantiateReplicateResponse();
                    // The cause is taken from a WrapperException so a wrapped
                    // RequestPolicyException is still turned into a retry.
                    final Throwable           checkException = t instanceof WrapperException ? ((WrapperException) t).getCause() : t;
                    final long                ldtNow = Base.getLastSafeTimeMillis();
                    boolean fStacktrace = false;
                    // Shares the participant-wide ten-minute throttle: for example, last logged at
                    // 1,000,000 and now 1,700,000 exceeds 1,600,000, so this error gets the stack
                    // trace and restarts the window.
                    if (ldtNow > f_origin.getLastReplicateStackTraceLogged() + 600000L)
                        {
                        // don't fill the log with too many repeats
                        fStacktrace = true;
                        f_origin.setLastReplicateStackTraceLogged(ldtNow);
                        }

                    // A RequestPolicyException becomes a RETRY ack instead of an error, so the
                    // sender resends; a stack trace is logged only when the throttle allows it and
                    // tracing is on.
                    if (checkException instanceof RequestPolicyException)
                        {
                        if (fStacktrace)
                            {
                            if (JournalTrace.isEnabled())
                                {
                                String sStacktrace = Base.printStackTrace(t);
                                JournalTrace.log(String.format("partition %d|Sending %s response to %s. "
                                                               + "Exception caught while processing request %s (suppressing subsequent stack traces for 10 minutes): ",
                                                               f_nPid, ReplicateAckMessage.Action.RETRY, f_sSrcParticipant, f_request)
                                                               + sStacktrace,
                                                 7);
                                }
                            }
                        else
                            {
                            JournalTrace.log(String.format("partition %d|Sending %s response to %s. "
                                                           + "Exception caught while processing request %s",
                                                           f_nPid, ReplicateAckMessage.Action.RETRY, f_sSrcParticipant, f_request),
                                             7);
                            }


                        // convert to a retry
                        response.setAction(ReplicateAckMessage.Action.RETRY);
                        f_origin.incrementRetryResponses();

                        // Nothing of the request was applied, so the last ack is the id before its
                        // first record, from which the sender resends.
                        response.setLastAck((f_request.getFirst().getLong() - 1));

                        // reset the user caches touched by this request before the retry
                        for (String sCache : f_setCacheNames)
                            {
                            // Every user cache touched by this message is reset before the sender
                            // retries.
                            f_control.resetUserCache(sCache);
                            }
                        }
                    else
                        {
                        // Any other exception is reported back as an error ack; the message names
                        // the end point and, when known, the member, and is kept as the origin's
                        // last exception with a timestamp.
                        EndPoint endPoint = f_request.getEndPoint();
                        Member member     = f_origin.getMember(endPoint);

                        String sMessage = String.format("partition %d|%s|Exception %s caught while processing request %s, from %s",
                                                        f_nPid, f_sSrcParticipant, t, f_request, endPoint);

                        if (member != null)
                            {
                            sMessage += (", " + member);
                            }

                        if (fStacktrace)
                            {
                            sMessage += (" (suppressing subsequent stack traces for 10 minutes):"
                                         + Base.printStackTrace(t));
                            }
                        CacheFactory.log(sMessage, Base.LOG_ERR);
                        response.setError(t);
                        f_origin.incrementErrorRequests();
                        f_origin.setReplicateMessageLastException(
                            Instant.ofEpochMilli(Base.getSafeTimeMillis()) + ": " + sMessage);
                        }
                    // The flag is set only after the continuation returns, so if sending throws,
                    // another path can still try to respond.
                    f_continuation.proceed(response);
                    m_fResponseSent = true;
                    }
                else
                    {
                    if (JournalTrace.isEnabled())
                        {
                        JournalTrace.trace(JournalTrace.Event.RESPONSE_ALREADY_SENT, f_nPid, f_sSrcParticipant,
                                               () -> ReplicateMessageHandler.this.f_request.toString());
                        }
                    }
                }
            catch (DisconnectedException e)
                {
                // Sending can also fail because the end point went away while the response was
                // being built; the request is then completed without an ack.
                JournalTrace.log("EndPoint source for ReplicateMessage was disconnected; discarding ReplicateAckMessage",
                                 7);

                // the endpoint is gone, so complete without a response
                f_continuation.proceed(null);
                }
            catch (Exception e)
                {
                // catch any exception encountered during error handling and log it.
                CacheFactory.log(Base.printStackTrace(e), Base.LOG_ERR);
                // complete without a response
                f_continuation.proceed(null);
                }
            finally
                {
                // Every pass through this handler lowers the control's pending record count,
                // whether or not a response was sent.
                f_control.decrementPendingRecordCount();
                }
            }
        }

    // ----- inner class ResponseHandler ------------------------------------

    /** Response Handler continuation for a process local results of {@link ApplyProcessor} */
    protected class ResponseHandler
            implements Continuation<ApplyProcessor.Result>
        {
        // ----- Continuation interface -------------------------------------

        @Override
        public void proceed(ApplyProcessor.Result result)
            {
            try
                {
                if (!m_fResponseSent)
                    {
                    // generate response with ack id and desired action
                    final ReplicateAckMessage response = instantiateReplicateResponse();
                    // The result is the single one chosen by the observer, the one with the
                    // highest last ack among all processors.
                    long                      nLastAck = result.getLastAck();

                    response.setLastAck(nLastAck);

                    // check for an unrecoverable missed record set
                    // the last ack will be lower than the larges record id in the message
                    ReplicateAckMessage.Action action = result.getAction();

                    // A gap check only runs when the apply was accepted and partition counts
                    // match; for example a last record id of 20 with an ack of 17 becomes a RETRY
                    // asking for ids 18 up to the response's last id.
                    if (nLastAck != m_nLastRecordId &&
                        action == ReplicateAckMessage.Action.ACCEPTED &&
                        f_origin.isPartitionCountMatch())
                        {
                        // ack less than the last record in the message and all partition counts match
                        // request a resend of the record gap between the ack and the last record
                        action = ReplicateAckMessage.Action.RETRY;
                        f_origin.incrementRetryResponses();
                        JournalTrace.log(String.format("partition %d|Sending %s response to %s."
                                                       + " Requesting resend of entries %d to %d",
                                                       f_nPid, action, f_sSrcParticipant,
                                                       nLastAck + 1, response.getLast().getLong()),
                                         7);
                        }
                    // The action from the result is passed on unchanged unless the gap check above
                    // turned it into RETRY.
                    response.setAction(action);
                    f_continuation.proceed(response);
                    m_fResponseSent = true;
                    JournalTrace.trace(JournalTrace.Event.REPLICATE_RESPONSE_SENT,
                                       f_nPid, f_sSrcParticipant, () -> response.toString());
                    // Response statistics are updated only after the ack has been handed to the
                    // continuation.
                    f_control.ensureOrigin(f_sSrcParticipant).updateStatsOnResponse(response);
                    }
                else
                    {
                    if (JournalTrace.isEnabled())
                        {
                        JournalTrace.trace(JournalTrace.Event.RESPONSE_ALREADY_SENT, f_nPid, f_sSrcParticipant,
                                                 () -> ReplicateMessageHandler.this.f_request.toString());
                        }
                    }

                // The pending record count is lowered here; on an error the error handler lowers
                // it instead.
                f_control.decrementPendingRecordCount();
                }
            catch (Exception e)
                {
                // process error generating response for ReplicateMessage
                f_errorHandler.proceed(e);
                }
            }
        }

    // ----- inner class ReplicationObserver --------------------------------

    /** Observer of local execution of {@link ApplyProcessor} */
    protected class ReplicationObserver
            implements Continuation<Map>
        {
        // ----- Continuation interface -------------------------------------

        @Override
        public synchronized void proceed(Map mapResult)
            {
            try
                {
                // Results from every processor invocation are gathered in one list owned by this
                // observer.
                List<ApplyProcessor.Result> listResults = m_listResults;

                for (Object oResult : mapResult.values())
                    {
                    listResults.add((ApplyProcessor.Result) oResult);
                    }

                // The final response is built only when every launched processor and the
                // initiator itself have reported; before that each call only adds its results.
                if (++m_cCompleted == m_cProcessors + 1)
                    {
                    // process all ApplyProcessor Results after all have completed
                    ApplyProcessor.Result resultFinal = null;

                    // The result with the highest last ack wins; with acks 5, 8 and 7 the result
                    // with 8 is chosen, and the first result is kept on ties.
                    for (ApplyProcessor.Result result : listResults)
                        {
                        if (resultFinal == null)
                            {
                            resultFinal = result;
                            }
                        else if (resultFinal.getLastAck() < result.getLastAck())
                            {
                            resultFinal = result;
                            }
                        }
                    // If no results were gathered, resultFinal stays null and the response
                    // handler fails on it, which then routes to the error handler.
                    f_responseHandler.proceed(resultFinal);
                    }
                }
            catch (Exception e)
                {
                // A failure while collecting or choosing results goes to the error handler so an
                // ack is still attempted.
                f_errorHandler.proceed(e);
                }
            }

        /**
         * Holds results from all completed processors until the expected count is reached.
         */
        protected List<ApplyProcessor.Result> m_listResults = new ArrayList<>();
        /**
         * Number of observer callbacks received so far, compared against the number of processors
         * launched plus the initiator's own callback.
         */
        protected int m_cCompleted;
        }

    // ----- inner class ReplicationInitiator --------------------------------

    /** Initiator of local execution of {@link ApplyProcessor} */
    protected class ReplicationInitiator
            implements Continuation<Void>
        {
        // ----- Continuation interface -------------------------------------

        @Override
        public void proceed(Void v)
            {
            // The backing map context maps each entry's binary key to the local partition it
            // belongs to.
            BackingMapManagerContext ctx             = f_control.getBackingMapManager().getContext();
            long                     nFirstAvailableId = f_request.getFirst().getLong();
            PartitionStreamId        streamId        = f_request.getPartitionStreamId();
            // Gap recovery is only attempted while source and target partition counts appear to
            // match; it can be switched off part-way through this message.
            boolean                  fGapRecoveryEnabled = f_origin.isPartitionCountMatch();

            // Each record is applied with the id of the record before it in this message so
            // processors can check continuity; the first record uses its own id, so ids 5, 6 and 7
            // get previous ids 5, 5 and 6.
            long nPrevRecordId = -1L;
            for (Map.Entry<PartitionAwareLong, JournalRecord> recordEntry : f_request.getRecords())
                {

                PartitionAwareLong key      = recordEntry.getKey();
                long               nRecordId = key.getLong();

                if (nPrevRecordId == -1L)
                    {
                    // initialize previous record id to be tracked by processor for gap recovery
                    nPrevRecordId = nRecordId;
                    }

                // A new grouping map is built per record, so one record can start several
                // processors, one per distinct target partition.
                final Map<AckKey, Set<JournalRecordEntry>> mapRecords = new HashMap<>();

                for (JournalRecordEntry entry : recordEntry.getValue().getEntrySet())
                    {
                    // The target partition is computed from the entry's key in this cluster, while
                    // the source partition comes from the record id sent by the remote cluster.
                    int nPidTarget = ctx.getKeyPartition(entry.getBinaryKey());
                    int nPidSrc    = key.getPartitionId();
                    AckKey keyAck    = new AckKey(nPidSrc, f_sSrcParticipant, nPidTarget);

                    // Any entry whose target partition differs from its source shows that
                    // partition counts differ between clusters; the origin is told once and gap
                    // recovery is off for this and later records in the message.
                    if (nPidSrc != nPidTarget && fGapRecoveryEnabled)
                        {
                        // discovered unmatched partition counts within the message
                        // disable gap recovery and notify observers of divergence
                        f_origin.partitionCountMismatchDetected();
                        fGapRecoveryEnabled = false;
                        }

                    Set<JournalRecordEntry> setRecordEntry = mapRecords.get(keyAck);
                    if (setRecordEntry == null)
                        {
                        mapRecords.put(keyAck, setRecordEntry = new HashSet<>());
                        }
                    setRecordEntry.add(entry);

                    // Destination cache names are kept for the whole message so the error handler
                    // can reset them if the request is retried.
                    f_setCacheNames.add(entry.getDestCacheName());
                    }

                for (String sCache : f_setCacheNames)
                    {
                    // The name set grows across records, so this loop also revisits caches already
                    // ensured for earlier records.
                    f_control.ensureUserCache(sCache);
                    }

                if (JournalTrace.isEnabled())
                    {
                    JournalTrace.log(String.format("partition %d|Launching %d ApplyProcessor(s) for record id %s",
                        key.getPartitionId(), mapRecords.size(), nRecordId), 7);
                    }

                for (Map.Entry<AckKey, Set<JournalRecordEntry>> entry : mapRecords.entrySet())
                    {
                    // One ApplyProcessor per AckKey group is invoked on the journal record ack
                    // cache, keyed by that AckKey; each reports to the shared observer or error
                    // handler.
                    m_cProcessors++;
                    f_control.getJournalRecordAckCache().
                        invoke(entry.getKey(), f_control.instantiateProcessor(
                                new ApplyProcessor(key, new JournalRecord(entry.getValue()),
                                        f_sSrcParticipant, streamId, nFirstAvailableId, nPrevRecordId, fGapRecoveryEnabled), f_nPid,
                                        f_observer, f_errorHandler));
                    }

                // pass previous record id to be tracked for gap recovery
                nPrevRecordId = nRecordId;
                }
            // remember last record id for comparsion to result ack
            m_nLastRecordId = nPrevRecordId;

            // report the end of launching, so the response waits for every processor launched
            f_observer.proceed(Collections.emptyMap());
            }
        }

    // ----- data members ---------------------------------------------------

    private final FederatedCacheControl    f_control;

    /**
     * Per-participant origin state, fetched once in the constructor and used for statistics,
     * throttling and partition count checks.
     */
    private final Origin                   f_origin;

    private final ReplicateMessage         f_request;

    /**
     * Receives exactly one ReplicateAckMessage, or null when no ack can be sent.
     */
    private final Continuation             f_continuation;

    private final String                   f_sSrcParticipant;

    /**
     * Partition used to route this message's processing and to label log and trace lines.
     */
    private final int                      f_nPid;

    /**
     * Written by the initiator after all processors have been invoked and read by the response
     * handler for the gap check.
     */
    protected long                         m_nLastRecordId;

    /**
     * Number of ApplyProcessors launched by the initiator, one per target partition of each
     * record; written by the initiator before each launch and read by the observer.
     */
    protected volatile int                 m_cProcessors;

    private final Continuation<Throwable> f_errorHandler;

    private final Continuation<ApplyProcessor.Result> f_responseHandler;

    private final Continuation             f_observer;

    private final Continuation<Void>       f_initiator;

    /**
     * Volatile so a response sent from one continuation is seen by the others, which then only
     * trace.
     */
    private volatile boolean               m_fResponseSent;

    /**
     * A concurrent key set: names are added by the initiator and read by the error handler to
     * reset caches before a retry.
     */
    private final Set<String>              f_setCacheNames = ConcurrentHashMap.newKeySet();
    }
