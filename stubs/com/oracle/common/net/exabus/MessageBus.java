// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.net.exabus;

import com.oracle.common.base.Collector;
import com.oracle.common.io.BufferSequence;

/**
 * A bus exchanging messages with peer end points; its events go to an event collector.
 */
public interface MessageBus
    {
    /**
     * Set the collector the bus delivers its events to; call before open.
     *
     * @param collector  the collector
     */
    void setEventCollector(Collector<Event> collector);

    /**
     * @return the end point of this bus
     */
    EndPoint getLocalEndPoint();

    /**
     * Open the bus: accept connections and start delivering events.
     */
    void open();

    /**
     * Close the bus, disconnecting every peer.
     */
    void close();

    /**
     * Connect to a peer; CONNECT follows once connected, DISCONNECT if that fails.
     *
     * @param peer  the peer
     */
    void connect(EndPoint peer);

    /**
     * Send a message to a connected peer; RECEIPT with the receipt follows once it is written.
     *
     * @param peer     the peer
     * @param bufseq   the message
     * @param receipt  the receipt, or null for none
     *
     * @throws IllegalArgumentException if the peer is not connected
     */
    void send(EndPoint peer, BufferSequence bufseq, Object receipt);

    /**
     * Push out the messages sent so far.
     */
    void flush();

    /**
     * Disconnect a peer; DISCONNECT follows.
     *
     * @param peer  the peer
     */
    void disconnect(EndPoint peer);

    /**
     * Release a disconnected peer; RELEASE follows, after which the peer may be connected again.
     *
     * @param peer  the peer
     */
    void release(EndPoint peer);
    }
