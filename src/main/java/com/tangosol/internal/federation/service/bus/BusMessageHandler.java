/*
 * Connects a message bus to the federated cache service in both directions. Outgoing messages are
 * serialized to buffer sequences and sent to end points found through an EndPointManager. Incoming
 * bus events arrive through add(): message frames are checked by their top-level type id,
 * deserialized, and then either complete a pending request's status or are processed with a
 * continuation that sends any reply and disposes the event. Request ids come from an atomic
 * counter, and each request stays in a concurrent map until a response, a cancellation or the
 * release of its end point closes it. start() must open the bus before any traffic flows, and
 * stop() sets a flag that stops later disconnects from releasing end points.
 */
package com.tangosol.internal.federation.service.bus;

import com.oracle.common.base.Blocking;
import com.oracle.common.base.Collector;
import com.oracle.common.base.Continuation;
import com.oracle.common.base.Converter;
import com.oracle.common.base.Logger;
import com.oracle.common.internal.net.socketbus.SocketBusDriver;
import com.oracle.common.io.BufferSequence;
import com.oracle.common.io.BufferSequenceInputStream;
import com.oracle.common.io.BufferSequenceOutputStream;
import com.oracle.common.net.SSLSocketProvider;
import com.oracle.common.net.SocketProvider;
import com.oracle.common.net.exabus.EndPoint;
import com.oracle.common.net.exabus.Event;
import com.oracle.common.net.exabus.MessageBus;
import com.tangosol.internal.federation.protocol.ConnectRequest;
import com.tangosol.internal.federation.protocol.FederationMessage;
import com.tangosol.internal.federation.service.FederatedBackingMapManager;
import com.tangosol.internal.federation.service.FederatedCacheComponent;
import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.internal.federation.service.FederationPofContext;
import com.tangosol.internal.federation.service.MessageHandler;
import com.tangosol.internal.federation.util.JournalTrace;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.SerializationRole;
import com.tangosol.io.WrapperBufferInput;
import com.tangosol.io.WrapperBufferOutput;
import com.tangosol.io.internal.SerializationTelemetry;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.RequestTimeoutException;
import com.tangosol.net.messaging.Message;
import com.tangosol.net.messaging.Request;
import com.tangosol.net.messaging.Response;
import com.tangosol.util.Base;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLException;

/**
 * Default implementation of a MessageHandler, based on an underlying
 * MessageBus send/receive mechanism.
 *
 */
public class BusMessageHandler
        implements MessageHandler, Collector<Event> {
    // ----- constructors ---------------------------------------------------

    /**
     * Construct an BusMessageHandler instance for the given FederatedCacheControl.
     *
     * @param control  the FederatedCacheControl instance
     */
    @SuppressWarnings("OverridableMethodCallInConstructor")
    public BusMessageHandler(FederatedCacheControl control) {
        FederatedCacheComponent service  = control.getCacheService();
        FederatedBackingMapManager backMgr = control.getBackingMapManager();
        SocketProvider            sp     = backMgr.getSocketProvider();
        // An SSL-capable socket provider selects the secure bus type name; any other provider
        // selects the plain one, and both are passed unchanged to the service's factory.
        String                    sType  = sp instanceof SSLSocketProvider ? "tmbs" : "tmb";
        MessageBus                bus    = service.createMessageBus(sType, sp, control.getBackingMapManager().getAddressProvider());

        // Every event from this bus is delivered to add(), which is the single entry point for
        // receipts, messages, disconnects, backlog changes and releases.
        bus.setEventCollector(this);

        f_control = control;
        f_bus     = bus;
        // The manager is built on the same bus and control, so participant-to-end-point lookups in
        // this class and sends through f_bus refer to the same end points.
        f_manager = new EndPointManager(control, bus, service.getDepot());

        // Notify the service that we have a new message bus with the local end point name
        f_control.getCacheService().onMessageBusCreated(f_bus.getLocalEndPoint().getCanonicalName());
    }

    // ----- MessageHandler interface ----------------------------------------

    /**
     * Handle next event.
     *
     * @param event  the event to handle
     */
    @Override
    public void add(Event event) {
        // At trace level 9, RECEIPT and MESSAGE events are skipped so that per-message traffic is
        // not logged. CONNECT and DISCONNECT go to the cache log, and every other type goes to the
        // journal trace.
        Event.Type eventType = event.getType();

        if (JournalTrace.isEnabled(9)) {
            switch (eventType) {
                case RECEIPT:
                case MESSAGE:
                    break;
                case CONNECT:
                case DISCONNECT:
                    CacheFactory.log("MessageBus " + eventType + " event for " + event.getEndPoint(),
                                     9);
                    break;
                default:
                    JournalTrace.log("MessageBus " + eventType + " event for " + event.getEndPoint(),
                                     9);
                    break;
            }
        }

        // Every branch except MESSAGE and BACKLOG_EXCESSIVE disposes the event right here. Those
        // two pass the event to their handlers, which dispose it themselves or hand it on.
        try {
            switch (eventType) {
                // The receipt content is the same sequence that send() passed as both payload and
                // receipt, so this branch is where outgoing buffers are finally freed.
                case RECEIPT:
                    // dispose the content since it is no longer needed by the message bus
                    ((BufferSequence) event.getContent()).dispose();
                    event.dispose();
                    break;

                case MESSAGE:
                    onMessage(event);
                    break;

                case DISCONNECT:
                    onDisconnect(event);
                    event.dispose();
                    break;

                case BACKLOG_EXCESSIVE:
                    onBacklogExcessive(event);
                    break;

                case BACKLOG_NORMAL:
                    onBacklogNormal(event.getEndPoint());
                    event.dispose();
                    break;

                case RELEASE:
                    onRelease(event.getEndPoint());
                    event.dispose();
                    break;

                default:
                    event.dispose();
                    break;
            }
        } catch (Throwable t) {
            // Any failure from a handler is logged at level 1 and swallowed, so one bad event
            // cannot stop the collector from accepting later ones.
            CacheFactory.log(Base.printStackTrace(t), CacheFactory.LOG_ERR);
        }
    }

    /**
     * Events are handled synchronously inside add(), so nothing is buffered here that would need
     * flushing.
     */
    @Override
    public void flush() {
        // nothing to do
    }

    @Override
    public void start() {
        // The bus must be opened before any send or receive can take place.
        f_bus.open();
    }

    @Override
    public void stop() {
        try {
            // The flag is set before the bus closes, so disconnect events raised while closing
            // find it set and skip releasing their end points in onDisconnect.
            m_fStopping = true;
            f_bus.close();
        }
        catch (Exception e) {
            // ignore
        }
    }

    @Override
    public long sendMessage(Message message, String sParticipant) {
        // This assertion is checked only when assertions are enabled; otherwise a null name goes
        // straight to the end point lookup.
        assert sParticipant != null;

        EndPointManager mgr  = getEndPointManager();
        EndPoint        ep   = mgr.getEndPoint(sParticipant);

        // Unlike sendMessage(Message, EndPoint), this path does not check that the end point is
        // still mapped to a participant before sending.
        return send(message, ep);
    }

    /**
     * Send the given Message to the specified EndPoint.
     * <p>
     * This method will ensure the specified {@link EndPoint} is associated with a Participant; otherwise,
     * it will throw a {@link DisconnectedException}
     *
     * @param  message  the non-null message to send
     * @param  endPoint the non-null destination to send the message to
     *
     * @return the length, in bytes, of the sent message
     *
     * @throws DisconnectedException if the specified {@link EndPoint end point}
     * is not connected to the message bus
     */
    public long sendMessage(Message message, EndPoint endPoint) {
        // Ensure the end point is connected by verifying it's got a mapped participant name
        EndPointManager epManager = getEndPointManager();
        // The reverse lookup from end point to participant name is the connectivity test: a null
        // result means the end point is not currently mapped.
        String sParticipant       = epManager.getParticipantName(endPoint);

        if (sParticipant == null) {
            // the end point is disconnected; fail
            throw new DisconnectedException(String.format("EndPoint %s is disconnected", endPoint));
        }

        // end-point is mapped to a participant name; it should be safe to send
        return send(message, endPoint);
    }

    /**
     * Send the given Message to the specified EndPoint; this method will not
     * validate that the specified {@link EndPoint} is still associated with a
     * participant.  Use {@link #sendMessage(Message, EndPoint)} to ensure the
     * endpoint is still associated with a valid participant.
     *
     * @param message  the message to send
     * @param endPoint the destination to send the message to
     */
    protected long send(Message message, EndPoint endPoint) {
        // The converter serializes the message with the federation POF context into buffers from
        // the default bus buffer manager.
        MessageBus     bus  = f_bus;
        BufferSequence seq  = f_converterToSequence.convert(message);

        if (JournalTrace.isEnabled(9)) {
            JournalTrace.log(String.format("Sending message %s to endpoint %s", message, endPoint), 9);
        }

        // The sequence is passed as both payload and receipt, so the RECEIPT event later hands the
        // same sequence back to add() for disposal.
        bus.send(endPoint, seq, seq);
        // Flushing right after each send pushes the message out immediately instead of leaving it
        // queued in the bus.
        bus.flush();

        // The returned byte count is the serialized length of the sequence. For example, a
        // 512-byte encoding returns 512.
        return seq.getLength();
    }

    @Override
    public Request.Status sendRequest(Request request, String sParticipant) {
        return sendRequest(request, getEndPointManager().ensureEndPoint(sParticipant));
    }

    /**
     * Send the given request to the specified end point.
     * <p>
     * This method will also attempt to set an appropriate request id and set the specified {@link EndPoint endpoint}
     * on the specified {@link Request} instance and proceed to send it over the network.
     *
     * @param request  the request to send to the given destination
     * @param endPoint the end point to send the request to
     *
     * @return a {@link RequestStatus} for the given request and endPoint
     */
    public Request.Status sendRequest(Request request, EndPoint endPoint) {
        // Assign the request an id
        long nRequestId = f_atomicRequestId.getAndIncrement();
        // Ids start at 0 and rise by one per request across all participants. Responses carry the
        // id back, and onResponse uses it as the key into the pending map.
        request.setId(nRequestId);

        // Storing the destination on the request lets onRelease pick out the pending requests
        // aimed at a released end point by comparing this value.
        if (request instanceof FederationMessage) {
            ((FederationMessage) request).setEndPoint(endPoint);
        }

        // Track the request status
        RequestStatus status = new RequestStatus(request);

        // The status is registered before the send. If a response arrived before the put,
        // onResponse would find no entry and would drop the response as canceled.
        f_mapPendingRequest.put(nRequestId, status);

        // Send the request to the desired end point
        sendMessage(request, endPoint);

        // Callers block on the returned status through waitForResponse, which returns once a
        // response or a cancellation closes it.
        return status;
    }

    @Override
    public void disconnect(String sParticipant) {
        // The variable is declared outside the try block so that the failure log can still name
        // the end point when the lookup succeeded but the disconnect failed.
        EndPoint endPoint = null;

        try {
            EndPointManager epManager = getEndPointManager();

            endPoint = epManager.getEndPoint(sParticipant);

            // A DisconnectedException from the lookup or the disconnect is ignored quietly; any
            // other failure is logged at level 2 with its stack trace.
            disconnect(endPoint);
        }
        catch (DisconnectedException e) {
            // if the end-point is disconnected; just ignore
        }
        catch (Exception e) {
            CacheFactory.log("Exception reported while issuing disconnect on EndPoint " + endPoint + " for remote participant " + sParticipant
                             + ": " + Base.printStackTrace(e), CacheFactory.LOG_WARN);
        }
    }

    /**
     * Disconnect the given end point.
     *
     * @param endPoint the end point to disconnect
     */
    public void disconnect(EndPoint endPoint) {
        EndPointManager epManager = getEndPointManager();
        // The participant name comes from the control rather than from the end point manager, and
        // it is used only for the log line.
        String sParticipant       = f_control.getParticipantName(endPoint);

        CacheFactory.log(String.format("%s at %s is disconnecting from Participant %s, Member=%s, with address %s",
                                       f_control.getCacheServiceName(), epManager.getLocalEndPoint(), sParticipant,
                                       f_control.getMember(sParticipant, endPoint), endPoint));

        // A null end point is still logged, but nothing is asked of the bus.
        if (endPoint != null) {
            f_bus.disconnect(endPoint);
        }
    }

    @Override
    public EndPointManager getEndPointManager() {
        return f_manager;
    }

    // ----- helper methods -------------------------------------------------

    /**
     * Handle a message event.
     *
     * @param event  the message event to handle
     */
    protected void onMessage(Event event) {

        // convert the message
        BufferSequence seq      = (BufferSequence) event.getContent();
        EndPoint       endPoint = event.getEndPoint();
        // A null name means the sender is not a registered participant. That decides which type-id
        // allow-list applies and whether a non-connect message may be delivered.
        String sParticipant     = getEndPointManager().getParticipantName(endPoint);

        // The sentinel stays in place when readTopLevelTypeId throws before returning, so that
        // rejections of malformed frames report it as the type id.
        int nTypeId = -65;
        try {
            // Only the top-level type id is read from the raw buffers, before any full
            // deserialization happens, so disallowed types are rejected without being decoded.
            nTypeId = FederationMessagePreflight.readTopLevelTypeId(seq);
            boolean fKnownSender = (sParticipant != null);
            // A registered sender and an unknown sender are checked against separate allow-lists.
            boolean fAllowed = fKnownSender
                    ? FederationMessagePreflight.isAllowedFromRegisteredEndpoint(nTypeId)
                    : FederationMessagePreflight.isAllowedFromUnknownEndpoint(nTypeId);
            if (!fAllowed) {
                rejectMessage(event, seq, endPoint, nTypeId,
                        FederationMessagePreflight.rejectionReason(nTypeId, fKnownSender), null);
                return;
            }
        } catch (IOException e) {
            // An IOException while the type id is being read is reported as a malformed message.
            // The frame is disposed and is never deserialized.
            rejectMessage(event, seq, endPoint, nTypeId, "federation-malformed-message", e);
            return;
        }

        Message        message;
        try {
            // The converter wraps IOException in an unchecked exception, so every decode failure
            // reaches this catch and is rejected with the decode reason.
            message = f_converterToMessage.convert(seq);
        } catch (RuntimeException e) {
            rejectMessage(event, seq, endPoint, nTypeId, "federation-message-decode", e);
            return;
        }

        // deliver the message
        if (message instanceof FederationMessage && (sParticipant != null || message instanceof ConnectRequest)) {
            if (JournalTrace.isEnabled(9)) {
                JournalTrace.log("\n\nReceived message " + message + " from participant " + sParticipant + " on " + endPoint + '\n',
                                 9);
            }

            FederationMessage fedMsg = (FederationMessage) message;

            // The decoded message is bound to the control and to its source before processing. For
            // a ConnectRequest from an unknown sender, the participant name set here is null.
            fedMsg.setControl(f_control);
            fedMsg.setParticipantName(sParticipant);
            // The recorded length is the size in bytes of the received frame, not of the decoded
            // object.
            fedMsg.setMessageLength(seq.getLength());
            fedMsg.setReceivedTimestamp(Base.getSafeTimeMillis());
            fedMsg.setEndPoint(endPoint);

            // Responses are handled inline and their event is disposed at once. All other messages
            // are processed with a continuation that owns the event until processing finishes.
            if (fedMsg instanceof Response) {
                try {
                    onResponse((Response) fedMsg);
                } finally {
                    event.dispose();
                }
            } else {
                // the continuation disposes the event once processing is done
                fedMsg.process(new EventContinuation(event));
            }

        } else {
            // This reason covers a frame that passed preflight but decoded to a non-federation
            // message, or to a non-connect message from an unregistered end point.
            rejectMessage(event, seq, endPoint, nTypeId, "federation-message-type-mismatch", null);
        }
    }

    /**
     * Reject a frame that failed POF preflight or while preflight was being
     * performed. The rejection is recorded as a POF check, a warning is
     * logged, and the receive buffers and the event are disposed.
     *
     * @param event    message bus event to dispose
     * @param seq      receive buffer sequence to dispose
     * @param endPoint source endpoint
     * @param nTypeId  parsed top-level POF type id, or an invalid-type sentinel
     * @param sReason  stable federation rejection reason tag
     * @param error    optional decode exception retained only as diagnostic metadata
     */
    protected void rejectMessage(Event event, BufferSequence seq, EndPoint endPoint, int nTypeId,
            String sReason, Throwable error) {
        // The rejection is counted in serialization telemetry under the given reason and type id
        // before it is logged.
        SerializationTelemetry.recordPofCheck("rejected", sReason, nTypeId);
        Logger.warn(String.format("Rejected federation message from endpoint %s; type-id=%d; reason=%s",
                endPoint, nTypeId, sReason));
        // The exception's detail is logged only at finest level, and only when level 7 is enabled;
        // the warning line above never includes it.
        if (error != null && Logger.isEnabled(7)) {
            Logger.finest("Federation message rejection detail:", error);
        }
        // Both the receive buffers and the event are disposed here, so callers must return right
        // after calling this method.
        seq.dispose();
        event.dispose();
    }

    /**
     * Handle a Response message.
     *
     * @param response the Response to handle
     */
    protected void onResponse(Response response) {
        // There is no entry when the status has already completed, for example after cancel()
        // removed it, or when no request with that id was sent.
        RequestStatus status = f_mapPendingRequest.get(response.getRequestId());

        if (status == null) {
            // request has been canceled
            JournalTrace.log("Abandoning response " + response + " as the corresponding request has been canceled", 9);
        }
        else {
            // Setting the response also removes the entry from the pending map and wakes any
            // thread blocked in waitForResponse.
            status.setResponse(response);
        }
    }

    /**
     * Handle a disconnect event.
     *
     * @param event  the disconnect event to handle
     */
    protected void onDisconnect(Event event) {
        EndPoint endPoint = event.getEndPoint();
        String sParticipant = f_control.getParticipantName(endPoint);
        // The event content is taken as the disconnect cause and may be null. A null cause logs
        // only the message line.
        Throwable t = (Throwable) event.getContent();

        String sMsg = String.format("%s at %s is disconnected from Participant %s, Member=%s, with address %s",
                                    f_control.getCacheServiceName(), f_manager.getLocalEndPoint(), sParticipant,
                                    f_control.getMember(sParticipant, endPoint), endPoint);

        // An SSL failure is logged with its full stack trace at level 2; any other cause is
        // appended as a single line at level 3.
        if (t instanceof SSLException) {
            // Dump the stack trace of SSLException on level 2
            CacheFactory.log(sMsg + ":\n" + Base.printStackTrace(t), CacheFactory.LOG_WARN);
        }
        else {
            CacheFactory.log(t == null ? sMsg : sMsg + ": " + t, CacheFactory.LOG_INFO);
        }

        // Notify the control that we just disconnected from the participant
        f_control.onDisconnect(sParticipant);

        // m_fStopping is volatile, so a flag set by stop() on another thread is seen here on the
        // bus event thread.
        if (!m_fStopping) {
            // release the end point unless this handler is stopping
            f_bus.release(endPoint);
        }
    }

    /**
     * Handle a release event.
     *
     * @param endPoint  the end point to release
     */
    protected void onRelease(EndPoint endPoint) {
        // The release is always traced at level 9, whether or not the end point belongs to a
        // participant.
        JournalTrace.log(String.format("onReleased(%s), bus=(%s)", endPoint, f_bus), 9);

        String sParticipant = getEndPointManager().getParticipantName(endPoint);

        // mark the endpoint disconnected; this will prevent other threads from
        // trying to send on an end point which has just been released
        boolean fIsDestinationEndpoint = getEndPointManager().markEndPointDisconnected(endPoint);

        // When no participant is mapped there are no pending requests to cancel and no control
        // callback; a trace line at level 7 is the only effect.
        if (sParticipant == null) {
            if (CacheFactory.isLogEnabled(7)) {
                JournalTrace.log(String.format("Released EndPoint %s is not associated with a participant", endPoint),
                                 7);
            }
        }
        else {
            // cancel any pending requests to the disconnected Participant
            for (RequestStatus status : f_mapPendingRequest.values()) {
                // only cancel a request that's targeted to the given end point
                if (endPoint.equals(((FederationMessage) status.getRequest()).getEndPoint())) {
                    // cancel() removes each matched status from the map during this loop, which
                    // ConcurrentHashMap's weakly consistent iteration allows. The cast relies on
                    // every pending request being a FederationMessage.
                    JournalTrace.log("Canceling request " + status.getRequest(), 7);
                    // The cancel cause is a DisconnectedException, so a thread waiting on that
                    // status gets it thrown from getResponse.
                    status.cancel(new DisconnectedException(String.format("EndPoint %s for Participant %s was disconnected", endPoint, sParticipant)));
                }
            }

            // notify the control we released the endpoint
            f_control.onRelease(sParticipant, fIsDestinationEndpoint, endPoint);
        }
    }

    /**
     * Handle a backlog excessive event.
     *
     * @param event  the backlog event to handle
     */
    protected void onBacklogExcessive(Event event) {
        MessageBus bus      = f_bus;
        EndPoint   endPoint = event.getEndPoint();

        // For a backlog on the local end point, the event is passed undisposed to the control's
        // local backlog handler.
        if (bus.getLocalEndPoint().equals(endPoint)) {
            f_control.onLocalBacklog(event);
        }
        else {
            // For a remote end point, the control is notified only when the end point maps to a
            // participant, and the event is always disposed afterwards.
            String sParticipant = getEndPointManager().getParticipantName(endPoint);

            if (sParticipant != null) {
                f_control.onBacklogExcessive(sParticipant);
            }

            event.dispose();
        }
    }

    /**
     * Handle a backlog normal event.
     *
     * @param endPoint  the end point to handle
     */
    protected void onBacklogNormal(EndPoint endPoint) {
        MessageBus bus = f_bus;

        // A return to normal on the local end point is ignored; add() disposes the event in either
        // case.
        if (!bus.getLocalEndPoint().equals(endPoint)) {
            String sParticipant = getEndPointManager().getParticipantName(endPoint);

            if (sParticipant != null) {
                f_control.onBacklogNormal(sParticipant);
            }
        }
    }

    // ----- inner class: EventContinuation ---------------------------------

    /**
     * A {@link Continuation} that is called after a [Federation] {@link Message} is processed and
     * a non-null reply is ready for sending.
     * <p>
     * This implementation is intended to be used for cleaning up {@link Event event} resources.
     * After the continuation is finished, the underlying {@link Event} is always disposed.
     */
    protected class EventContinuation
            implements Continuation<Message> {
        // ----- constructors -----------------------------------------------

        /**
         * Construct a Continuation which will be used to send a return message and then
         * dispose the corresponding event
         *
         * @param event  the original Event triggering the message
         */
        public EventContinuation(Event event) {
            f_event    = event;
            // The source end point is captured when the continuation is created, so a reply always
            // goes back to the end point that sent the message.
            f_endPoint = event.getEndPoint();
        }

        /**
         * Send the specified message to the original endpoint, catches exceptions,
         * guarantees disposal of the [original] {@link #f_event}
         *
         * @param message  the message to send; may be {@code null}
         */
        @Override
        @SuppressWarnings("unchecked")
        public void proceed(Message message) {
            try {
                if (message instanceof Response && ((Response) message).isFailure()) {
                    // a refusal (e.g. of a ConnectRequest) goes to the unregistered sender too
                    send(message, f_endPoint);
                }
                else if(message != null) {
                    // The reply goes through the checking sendMessage, so a reply to an end point
                    // that has lost its participant mapping throws DisconnectedException and is
                    // only traced below.
                    BusMessageHandler.this.sendMessage(message, f_endPoint);
                }
            } catch(DisconnectedException | IllegalArgumentException e) {
                // underlying thrown exceptions:
                //   1) DisconnectedException - If the original endpoint has been disconnected
                //   2) IllegalArgumentException - raised by the message bus send
                JournalTrace.log("Unable to send " + message + " to " + f_endPoint + ": " + e, 9);
            } finally {
                // The event is disposed on every path, including a null reply and failed sends.
                // Other unchecked exceptions still propagate after disposal.
                f_event.dispose();
            }
        }

        // ----- data members ----------------------------------------------

        /**
         * The EndPoint which sent the message this continuation is for
         */
        private final EndPoint f_endPoint;

        /**
         * The initiating event this continuation is for
         */
        private final Event f_event;
    }

    // ---- Inner class BusMessageHandler.LocalEvent ---------------------------
    /**
     * Simple Event implementation for local delivery.
     */
    @SuppressWarnings("ClassExplicitlyAnnotation")
    protected class LocalEvent
            implements Event {
        // ----- constructors -----------------------------------------------

        /**
         * Construct Event.
         *
         * @param sequence  buffers to release on dispose
         */
        private LocalEvent(BufferSequence sequence) {
            m_sequence = sequence;
        }

        // ----- Event interface -------------------------------------------
        /**
         * Return type of event.
         *
         * @return the event type
         */
        @Override
        public Event.Type getType() {
            // A LocalEvent always reports itself as a MESSAGE event.
            return Type.MESSAGE;
        }

        /**
         * Return the local end point.
         */
        @Override
        public EndPoint getEndPoint() {
            // The local bus end point is reported as the source, so backlog-style checks comparing
            // against getLocalEndPoint would treat it as local.
            return f_bus.getLocalEndPoint();
        }

        /**
         * Return the contained message buffer sequence.
         */
        @Override
        public Object getContent() {
            // The content is the same sequence that dispose() releases.
            return m_sequence;
        }

        /**
         * Unsupported operation.
         */
        @Override
        public Object dispose(boolean fTakeContent) {
            // Taking the content out of this event is not supported; only the plain dispose() can
            // be used.
            throw new UnsupportedOperationException();
        }

        /**
         * Release contained buffers.
         */
        @Override
        public void dispose() {
            // Disposing frees only the wrapped buffers; the event holds no other resources.
            m_sequence.dispose();
        }

        // ----- data fields ------------------------------------------------

        private BufferSequence m_sequence;
    }

    // ----- inner class: RequestStatus -------------------------------------

    /**
     * RequestStatus is used to provide the status of a send request.
     */
    public class RequestStatus
            implements Request.Status {
        // ----- constructors -----------------------------------------------

        /**
         * Construct a RequestStatus for the given request.
         *
         * @param request the request
         */
        public RequestStatus(Request request) {
            // A new status starts open, with neither a response nor an error.
            f_request = request;
        }

        // ----- Request.Status interface -----------------------------------

        @Override
        public boolean isClosed() {
            // The flag is volatile, so a poll from any thread sees a completion without holding
            // the lock.
            return m_fClosed;
        }

        @Override
        public void cancel() {
            // A null cause is replaced by a generic RuntimeException, so a canceled request always
            // has an error to report.
            cancel(null);
        }

        @Override
        public void cancel(Throwable cause) {
            if (cause == null) {
                cause = new RuntimeException("Request was canceled");
            }

            // The error is stored before completion, so a waiter woken by onCompletion sees the
            // error when it calls getResponse.
            setError(cause);
            onCompletion();
        }

        @Override
        public Request getRequest() {
            return f_request;
        }

        @Override
        public Response getResponse() {
            // An error takes precedence over any response. A status that was canceled and then
            // later given a response still throws.
            Throwable error = m_error;
            if (error == null) {
                return m_response;
            }

            throw Base.ensureRuntimeException(error);
        }

        // ----- helper methods ---------------------------------------------

        /**
         * Set the error cause.
         *
         * @param cause the error cause
         */
        protected void setError(Throwable cause) {
            // The cause is stored as given, and it is rethrown unchecked by getResponse.
            m_error = cause;
        }

        /**
         * Set the Response.
         *
         * @param response the Response
         */
        public void setResponse(Response response) {
            // The response is stored before onCompletion sets the closed flag, so a woken waiter
            // reads it.
            m_response = response;
            onCompletion();
        }

        /**
         * Notify the request thread of completion.
         */
        protected void onCompletion() {
            // Removing the entry by request id means that any later response for this id is
            // abandoned by onResponse.
            f_mapPendingRequest.remove(getRequest().getId());

            // The flag is set before the lock is taken. A waiter checks isClosed under the same
            // lock before it waits, so it either sees true or is already waiting when notifyAll
            // runs, and no wakeup is lost.
            m_fClosed = true;

            synchronized (this) {
                notifyAll();
            }
        }

        @Override
        public Response waitForResponse() {
            // A timeout of -1 selects the branch that waits with no time limit.
            return waitForResponse(-1);
        }

        @Override
        public Response waitForResponse(long cMillis) {
            try {
                synchronized (this) {
                    // cRemain is the budget for the next bounded wait, starting at the full
                    // timeout.
                    long cRemain   = cMillis;
                    long ldtStart  = Base.getSafeTimeMillis();

                    while (true) {
                        if (isClosed()) {
                            break;
                        }

                        // Only -1 gives an unbounded wait; any other value is passed on as the
                        // wait limit.
                        if (cMillis == -1) {
                            Blocking.wait(this);
                        } else {
                            Blocking.wait(this, cRemain);
                        }

                        // Closure is checked again straight after waking, so a completion that
                        // caused the wakeup returns before any timeout arithmetic.
                        if (isClosed()) {
                            break;
                        }

                        // Example: cMillis=1000 and a wakeup after 400 ms with the status still
                        // open gives cRemain=600, so the next wait is limited to 600 ms.
                        cRemain = cMillis - (Base.getSafeTimeMillis() - ldtStart);

                        if (cRemain <= 0) {
                            // The message reports both the configured timeout and the measured
                            // elapsed time in milliseconds.
                            throw new RequestTimeoutException(String.format(
                                    "Request timeout (configured timeout: %sms, elapsed time: %sms)",
                                    cMillis, Base.getSafeTimeMillis() - ldtStart));
                        }
                    }
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the exception is rethrown unchecked, so
                // callers further up can still see the interruption.
                Thread.currentThread().interrupt();
                throw Base.ensureRuntimeException(e);
            }

            // Once closed, this returns the response or throws the stored error, as getResponse
            // decides.
            return getResponse();
        }

        // ----- data fields ------------------------------------------------

        private final Request f_request;

        /**
         * The response is volatile because it is written on the bus event thread and read by the
         * waiting thread.
         */
        private volatile Response m_response;

        /**
         * A non-null error makes getResponse throw instead of returning the response.
         */
        private volatile Throwable m_error;

        /**
         * The closed flag is set by onCompletion after a response or a cancellation, and it is
         * never cleared.
         */
        private volatile boolean m_fClosed;
    }

    // ----- data members --------------------------------------------------
    /**
     * Converter from Message to BufferSequence.
     */
    private final Converter<Message, BufferSequence> f_converterToSequence = new Converter<Message, BufferSequence>() {
        @Override
        public BufferSequence convert(Message message) {
            try {
                // Output buffers come from the default socket bus buffer manager, and they are
                // released when the matching RECEIPT event disposes the sequence.
                BufferSequenceOutputStream streamOut = new BufferSequenceOutputStream(SocketBusDriver.DefaultDependencies.DEFAULT_BUFFER_MANAGER);

                // serialize the messages with our pof context
                FederationPofContext.INSTANCE.serialize(new WrapperBufferOutput(streamOut), message);

                return streamOut.toBufferSequence();
            }
            catch (IOException e) {
                // IOException is turned into an unchecked exception; send() does not catch it, so
                // it reaches the caller.
                throw Base.ensureRuntimeException(e);
            }
        }
    };

    /**
     * Converter from BufferSequence to Message.
     */
    private final Converter<BufferSequence, Message> f_converterToMessage = new Converter<BufferSequence, Message>() {
        @Override
        public Message convert(BufferSequence sequence) {
            try {
                // The input stream reads directly across the received buffers without copying them
                // into one array.
                ReadBuffer.BufferInput in = new WrapperBufferInput(new BufferSequenceInputStream(sequence));

                // Deserialization runs under the FEDERATION serialization role, and the scope is
                // closed on every exit path, including decode failures.
                try (SerializationRole.Scope ignored = SerializationRole.setAndClose(SerializationRole.FEDERATION)) {
                    return (Message) FederationPofContext.INSTANCE.deserialize(in);
                }
            }
            catch (IOException e) {
                // Wrapping the IOException as unchecked lets onMessage catch every decode failure
                // as a RuntimeException and reject the frame.
                throw Base.ensureRuntimeException(e);
            }
        }
    };

    /**
     *  Indicates that this message handler is stopping.
     */
    private volatile boolean m_fStopping = false;

    /**
     * The EndPointManager.
     */
    private final EndPointManager f_manager;

    /**
     * The FederatedCacheControl.
     */
    private final FederatedCacheControl f_control;

    /**
     * The MessageBus used for sending/receiving messages.
     */
    private final MessageBus f_bus;

    /**
     * Map of sent Requests that have not been resolved to a Response.
     */
    private final ConcurrentMap<Long, RequestStatus> f_mapPendingRequest = new ConcurrentHashMap<Long, RequestStatus>();

    /**
     * Atomic long used to generate the request id.
     */
    private final AtomicLong f_atomicRequestId = new AtomicLong();
}
