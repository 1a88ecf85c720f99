// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.net.exabus;

import com.oracle.common.base.Disposable;

/**
 * An event raised by a MessageBus; the receiver disposes it when done.
 */
public interface Event
        extends Disposable
    {
    /**
     * @return the event type
     */
    Event.Type getType();

    /**
     * @return the end point the event concerns (the local one for OPEN, CLOSE and a local backlog)
     */
    EndPoint getEndPoint();

    /**
     * @return the content: a BufferSequence for MESSAGE, the receipt for RECEIPT, the cause
     *         (or null) for DISCONNECT, otherwise null
     */
    Object getContent();

    /**
     * Dispose the event, optionally keeping its content alive for the caller.
     *
     * @param fTakeContent  true to take the content instead of releasing it
     *
     * @return the content if taken, otherwise null
     */
    Object dispose(boolean fTakeContent);

    // ----- inner enum: Type -----------------------------------------------

    /**
     * The event types.
     */
    enum Type
        {
        /**
         * The bus is open.
         */
        OPEN,
        /**
         * The bus is closed; no further events follow.
         */
        CLOSE,
        /**
         * A message was sent; the content is its receipt.
         */
        RECEIPT,
        /**
         * A message arrived from the end point.
         */
        MESSAGE,
        /**
         * A connection to the end point is established.
         */
        CONNECT,
        /**
         * The connection to the end point is lost; the content is the cause, or null.
         */
        DISCONNECT,
        /**
         * Too many bytes are waiting: outgoing to the end point, or incoming for the local end
         * point (reading pauses until the event is disposed).
         */
        BACKLOG_EXCESSIVE,
        /**
         * The backlog is back to normal.
         */
        BACKLOG_NORMAL,
        /**
         * The end point was released and may be connected again.
         */
        RELEASE;
        }
    }
