// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.internal.net.socketbus;

import com.oracle.common.base.Collector;
import com.oracle.common.base.Logger;
import com.oracle.common.io.BufferSequence;
import com.oracle.common.io.BufferSequenceInputStream;
import com.oracle.common.io.BufferSequenceOutputStream;
import com.oracle.common.net.InetSocketAddress32;
import com.oracle.common.net.exabus.EndPoint;
import com.oracle.common.net.exabus.Event;
import com.oracle.common.net.exabus.MessageBus;
import com.oracle.common.net.exabus.util.UrlEndPoint;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A message bus over plain TCP sockets. A connecting bus first sends its own end point name, so
 * the accepting bus knows the peer by its listening end point. Each connection has a writer
 * thread that writes its queued frames (length, then bytes) and a reader thread per socket; when
 * two buses connect to each other at once, the second socket is only read from. All events pass,
 * in order, through one dispatcher thread to the event collector.
 */
public class SocketMessageBus
        implements MessageBus
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Construct a bus and bind its listening socket.
     *
     * @param pointLocal  the local end point; port 0 binds an ephemeral port
     *
     * @throws UncheckedIOException if the address cannot be bound
     */
    public SocketMessageBus(UrlEndPoint pointLocal)
        {
        InetSocketAddress32 addr   = pointLocal.getAddress();
        ServerSocket        socket = null;
        try
            {
            socket = new ServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(addr.getAddress(), addr.getPort()));
            }
        catch (IOException e)
            {
            closeQuietly(socket);
            throw new UncheckedIOException("cannot bind " + pointLocal, e);
            }
        f_socketServer = socket;
        f_pointLocal   = new UrlEndPoint(pointLocal.getProtocol(),
                                         new InetSocketAddress32(addr.getAddress(), socket.getLocalPort()));
        }

    // ----- MessageBus interface -------------------------------------------

    @Override
    public void setEventCollector(Collector<Event> collector)
        {
        m_collector = collector;
        }

    @Override
    public EndPoint getLocalEndPoint()
        {
        return f_pointLocal;
        }

    @Override
    public synchronized void open()
        {
        if (m_nState != STATE_INITIAL)
            {
            throw new IllegalStateException("bus " + f_pointLocal + " was already opened");
            }
        m_nState = STATE_OPEN;

        // events of connections made before open are already queued; OPEN goes first
        f_queueEvent.offerFirst(new BusEvent(Event.Type.OPEN, f_pointLocal, null, 0));
        newThread(this::dispatch, "Dispatcher").start();
        newThread(this::accept, "Acceptor").start();
        }

    @Override
    public void close()
        {
        synchronized (this)
            {
            if (m_nState == STATE_CLOSED)
                {
                return;
                }
            m_nState = STATE_CLOSED;
            }
        closeQuietly(f_socketServer);

        for (Connection conn : f_mapConn.values())
            {
            conn.close(null);
            }
        for (Connection conn : f_mapConn.values())
            {
            try
                {
                conn.f_threadWriter.join(JOIN_TIMEOUT);
                }
            catch (InterruptedException e)
                {
                Thread.currentThread().interrupt();
                break;
                }
            }
        emit(Event.Type.CLOSE, f_pointLocal, null);
        }

    @Override
    public void connect(EndPoint peer)
        {
        UrlEndPoint point = checkPeer(peer);
        Connection  conn;
        synchronized (this)
            {
            if (m_nState == STATE_CLOSED)
                {
                throw new IllegalStateException("bus " + f_pointLocal + " is closed");
                }
            Connection connOld = f_mapConn.get(point);
            if (connOld != null)
                {
                if (connOld.isClosed())
                    {
                    throw new IllegalStateException("peer " + peer + " is disconnected but not yet released");
                    }
                return; // already connected or connecting, possibly by the peer
                }
            conn = new Connection(point, null, null);
            f_mapConn.put(point, conn);
            }
        conn.start();
        }

    @Override
    public void send(EndPoint peer, BufferSequence bufseq, Object receipt)
        {
        Connection conn = f_mapConn.get(peer);
        if (conn == null)
            {
            throw new IllegalArgumentException("unknown peer " + peer);
            }

        byte[] ab = new byte[(int) bufseq.getLength()];
        try (DataInputStream in = new BufferSequenceInputStream(bufseq))
            {
            in.readFully(ab);
            }
        catch (IOException e)
            {
            throw new UncheckedIOException(e);
            }
        conn.enqueue(new Frame(ab, receipt));
        }

    /**
     * Each connection's writer writes and flushes its frames as soon as they are queued, so there
     * is nothing held back to push out here.
     */
    @Override
    public void flush()
        {
        }

    /**
     * A peer that is not connected (e.g. already released) is ignored.
     */
    @Override
    public void disconnect(EndPoint peer)
        {
        Connection conn = f_mapConn.get(peer);
        if (conn != null)
            {
            conn.close(null);
            }
        }

    @Override
    public void release(EndPoint peer)
        {
        Connection conn = f_mapConn.get(peer);
        if (conn == null)
            {
            throw new IllegalArgumentException("unknown peer " + peer);
            }
        conn.release();
        }

    // ----- SocketMessageBus methods ---------------------------------------

    /**
     * @return the peers that are connected or connecting
     */
    public Set<EndPoint> getPeerEndPoints()
        {
        Set<EndPoint> setPeer = new HashSet<>();
        for (Connection conn : f_mapConn.values())
            {
            if (!conn.isClosed())
                {
                setPeer.add(conn.f_peer);
                }
            }
        return setPeer;
        }

    @Override
    public String toString()
        {
        return "SocketMessageBus(" + f_pointLocal + ", peers=" + getPeerEndPoints() + ')';
        }

    // ----- helpers --------------------------------------------------------

    /**
     * @return the peer as a UrlEndPoint of this bus's protocol
     */
    protected UrlEndPoint checkPeer(EndPoint peer)
        {
        if (!(peer instanceof UrlEndPoint)
            || !((UrlEndPoint) peer).getProtocol().equals(f_pointLocal.getProtocol())
            || peer.equals(f_pointLocal))
            {
            throw new IllegalArgumentException("unsupported peer " + peer + " for " + f_pointLocal);
            }
        return (UrlEndPoint) peer;
        }

    /**
     * Queue an event for the collector.
     */
    protected void emit(Event.Type type, EndPoint point, Object oContent)
        {
        f_queueEvent.add(new BusEvent(type, point, oContent, 0));
        }

    /**
     * @return a daemon thread of this bus, not yet started
     */
    protected Thread newThread(Runnable task, String sName)
        {
        Thread thread = new Thread(task, "SocketMessageBus[" + f_pointLocal + "]:" + sName);
        thread.setDaemon(true);
        return thread;
        }

    /**
     * Deliver the queued events to the collector until CLOSE, flushing it whenever the queue is
     * empty.
     */
    protected void dispatch()
        {
        try
            {
            while (true)
                {
                Event            event     = f_queueEvent.take();
                Collector<Event> collector = m_collector;
                try
                    {
                    if (collector == null)
                        {
                        event.dispose();
                        }
                    else
                        {
                        collector.add(event);
                        if (f_queueEvent.isEmpty())
                            {
                            collector.flush();
                            }
                        }
                    }
                catch (Throwable t)
                    {
                    Logger.warn("event collector of " + f_pointLocal + " failed on " + event, t);
                    }
                if (event.getType() == Event.Type.CLOSE)
                    {
                    return;
                    }
                }
            }
        catch (InterruptedException e)
            {
            // the thread ends
            }
        }

    /**
     * Accept connections until the bus closes, each handshake on its own thread.
     */
    protected void accept()
        {
        while (m_nState == STATE_OPEN)
            {
            try
                {
                Socket socket = f_socketServer.accept();
                newThread(() -> onAccept(socket), "Handshake").start();
                }
            catch (IOException e)
                {
                if (!f_socketServer.isClosed())
                    {
                    Logger.warn("accept failed on " + f_pointLocal + ": " + e);
                    }
                }
            }
        }

    /**
     * Read the peer's end point name from an accepted socket, then make it the peer's connection,
     * or an extra socket to read from if the peer is connected already.
     */
    protected void onAccept(Socket socket)
        {
        try
            {
            socket.setSoTimeout(HANDSHAKE_TIMEOUT);
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            if (in.readInt() != MAGIC)
                {
                throw new IOException("not a bus peer");
                }
            UrlEndPoint peer = checkPeer(new UrlEndPoint(in.readUTF()));
            socket.setSoTimeout(0);

            Connection conn;
            boolean    fNew = false;
            synchronized (this)
                {
                conn = f_mapConn.get(peer);
                if (m_nState == STATE_CLOSED || conn != null && conn.isClosed())
                    {
                    throw new IOException("peer " + peer + " cannot be accepted now");
                    }
                if (conn == null)
                    {
                    conn = new Connection(peer, socket, in);
                    f_mapConn.put(peer, conn);
                    fNew = true;
                    }
                }
            if (fNew)
                {
                conn.start();
                }
            else
                {
                conn.addSocket(socket, in);
                }
            }
        catch (IOException | RuntimeException e)
            {
            closeQuietly(socket);
            }
        }

    /**
     * Turn a received frame into a MESSAGE event, raising a local BACKLOG_EXCESSIVE when the
     * bytes of undisposed messages pass the threshold.
     */
    protected void onFrame(Connection conn, byte[] ab)
            throws IOException
        {
        BufferSequenceOutputStream out = new BufferSequenceOutputStream(
                SocketBusDriver.DefaultDependencies.DEFAULT_BUFFER_MANAGER);
        out.write(ab);

        if (conn.emitIfConnected(new BusEvent(Event.Type.MESSAGE, conn.f_peer, out.toBufferSequence(), ab.length))
            && f_cbIncoming.addAndGet(ab.length) > f_cbBacklogExcessive)
            {
            synchronized (f_monitorBacklog)
                {
                if (m_eventBacklog == null)
                    {
                    m_eventBacklog = new BusEvent(Event.Type.BACKLOG_EXCESSIVE, f_pointLocal, null, 0);
                    f_queueEvent.add(m_eventBacklog);
                    }
                }
            }
        }

    /**
     * Wait while a local BACKLOG_EXCESSIVE event is undisposed (reading pauses meanwhile).
     */
    protected void awaitLocalBacklog(Connection conn)
            throws IOException
        {
        synchronized (f_monitorBacklog)
            {
            while (m_eventBacklog != null && !conn.isClosed())
                {
                try
                    {
                    f_monitorBacklog.wait(100);
                    }
                catch (InterruptedException e)
                    {
                    throw new IOException("interrupted", e);
                    }
                }
            }
        }

    /**
     * Close a socket (or server socket), ignoring failures.
     */
    public static void closeQuietly(AutoCloseable socket)
        {
        try
            {
            if (socket != null)
                {
                socket.close();
                }
            }
        catch (Exception e)
            {
            // nothing to do
            }
        }

    // ----- inner class: Frame ---------------------------------------------

    /**
     * A message waiting to be written, with its receipt.
     */
    protected static class Frame
        {
        Frame(byte[] ab, Object receipt)
            {
            f_ab      = ab;
            f_receipt = receipt;
            }

        final byte[] f_ab;

        final Object f_receipt;
        }

    // ----- inner class: Connection ----------------------------------------

    /**
     * The connection to one peer: its sockets, its queue of frames and its writer thread, which
     * also raises CONNECT and, at its end, the RECEIPTs of unsent frames and DISCONNECT.
     */
    protected class Connection
        {
        /**
         * @param peer    the peer
         * @param socket  the accepted socket, or null to connect to the peer
         * @param in      the accepted socket's input (past the handshake)
         */
        Connection(UrlEndPoint peer, Socket socket, DataInputStream in)
            {
            f_peer         = peer;
            m_socketOut    = socket;
            f_inAccepted   = in;
            f_threadWriter = newThread(this::write, "Writer[" + peer + ']');
            if (socket != null)
                {
                f_listSocket.add(socket);
                }
            }

        /**
         * Start the writer thread.
         */
        void start()
            {
            f_threadWriter.start();
            }

        /**
         * @return true once the connection is closed
         */
        boolean isClosed()
            {
            return m_fClosed;
            }

        /**
         * Queue a frame, raising BACKLOG_EXCESSIVE when the unsent bytes pass the threshold.
         */
        synchronized void enqueue(Frame frame)
            {
            if (m_fClosed)
                {
                throw new IllegalArgumentException("peer " + f_peer + " is disconnected");
                }
            f_queue.add(frame);
            m_cbQueued += frame.f_ab.length;
            if (!m_fBacklog && m_cbQueued > f_cbBacklogExcessive)
                {
                m_fBacklog = true;
                emit(Event.Type.BACKLOG_EXCESSIVE, f_peer, null);
                }
            }

        /**
         * Raise RECEIPT for a written frame, and BACKLOG_NORMAL when the unsent bytes fall back
         * to the lower threshold.
         */
        void onWritten(Frame frame)
            {
            if (frame.f_receipt != null)
                {
                emit(Event.Type.RECEIPT, f_peer, frame.f_receipt);
                }
            synchronized (this)
                {
                m_cbQueued -= frame.f_ab.length;
                if (m_fBacklog && m_cbQueued <= f_cbBacklogNormal)
                    {
                    m_fBacklog = false;
                    emit(Event.Type.BACKLOG_NORMAL, f_peer, null);
                    }
                }
            }

        /**
         * Queue an event unless DISCONNECT was already raised.
         *
         * @return true if queued
         */
        synchronized boolean emitIfConnected(BusEvent event)
            {
            if (m_fDisconnected)
                {
                return false;
                }
            f_queueEvent.add(event);
            return true;
            }

        /**
         * Add a socket the peer opened while already connected; it is only read from.
         */
        void addSocket(Socket socket, DataInputStream in)
                throws IOException
            {
            synchronized (this)
                {
                if (m_fClosed)
                    {
                    throw new IOException("peer " + f_peer + " is disconnected");
                    }
                f_listSocket.add(socket);
                }
            newThread(() -> read(in), "Reader[" + f_peer + ']').start();
            }

        /**
         * Close the connection; the first cause given is the one DISCONNECT carries.
         */
        void close(Throwable cause)
            {
            List<Socket> listSocket;
            synchronized (this)
                {
                if (m_fClosed)
                    {
                    return;
                    }
                m_fClosed = true;
                m_cause   = cause;
                listSocket = new ArrayList<>(f_listSocket);
                }
            for (Socket socket : listSocket)
                {
                closeQuietly(socket);
                }
            f_threadWriter.interrupt();
            synchronized (f_monitorBacklog)
                {
                f_monitorBacklog.notifyAll();
                }
            }

        /**
         * Release the peer: RELEASE follows DISCONNECT, and the peer may then be connected again.
         */
        synchronized void release()
            {
            m_fRelease = true;
            if (m_fDisconnected)
                {
                onReleased();
                }
            else
                {
                close(null);
                }
            }

        /**
         * Forget the connection and raise RELEASE, once.
         */
        private void onReleased()
            {
            if (!m_fReleased)
                {
                m_fReleased = true;
                f_mapConn.remove(f_peer, this);
                emit(Event.Type.RELEASE, f_peer, null);
                }
            }

        /**
         * The writer thread: connect if needed, raise CONNECT, start reading, then write frames
         * until closed.
         */
        protected void write()
            {
            List<Frame> listFrame = new ArrayList<>();
            Throwable   cause     = null;
            try
                {
                Socket          socket = m_socketOut;
                DataInputStream in     = f_inAccepted;
                if (socket == null)
                    {
                    socket = new Socket();
                    synchronized (this)
                        {
                        if (m_fClosed)
                            {
                            return;
                            }
                        m_socketOut = socket;
                        f_listSocket.add(socket);
                        }
                    InetSocketAddress32 addr = f_peer.getAddress();
                    socket.connect(new InetSocketAddress(addr.getAddress(), addr.getPort()), CONNECT_TIMEOUT);
                    socket.setTcpNoDelay(true);

                    DataOutputStream outHandshake = new DataOutputStream(socket.getOutputStream());
                    outHandshake.writeInt(MAGIC);
                    outHandshake.writeUTF(f_pointLocal.getCanonicalName());
                    outHandshake.flush();
                    in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    }

                synchronized (this)
                    {
                    if (m_fClosed)
                        {
                        return;
                        }
                    emit(Event.Type.CONNECT, f_peer, null);
                    }
                DataInputStream inRead = in;
                newThread(() -> read(inRead), "Reader[" + f_peer + ']').start();

                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), 0x10000));
                while (true)
                    {
                    listFrame.add(f_queue.take());
                    f_queue.drainTo(listFrame);
                    for (Frame frame : listFrame)
                        {
                        out.writeInt(frame.f_ab.length);
                        out.write(frame.f_ab);
                        }
                    out.flush();
                    for (Frame frame : listFrame)
                        {
                        onWritten(frame);
                        }
                    listFrame.clear();
                    }
                }
            catch (InterruptedException e)
                {
                // closed
                }
            catch (IOException e)
                {
                cause = e;
                }
            finally
                {
                close(cause);
                synchronized (this)
                    {
                    f_queue.drainTo(listFrame);
                    for (Frame frame : listFrame)
                        {
                        if (frame.f_receipt != null)
                            {
                            emit(Event.Type.RECEIPT, f_peer, frame.f_receipt);
                            }
                        }
                    m_fDisconnected = true;
                    emit(Event.Type.DISCONNECT, f_peer, m_cause);
                    if (m_fRelease)
                        {
                        onReleased();
                        }
                    }
                }
            }

        /**
         * A reader thread: turn frames into MESSAGE events until the socket fails or the peer
         * closes it.
         */
        protected void read(DataInputStream in)
            {
            Throwable cause = null;
            try
                {
                while (true)
                    {
                    awaitLocalBacklog(this);
                    int cb;
                    try
                        {
                        cb = in.readInt();
                        }
                    catch (EOFException e)
                        {
                        break; // orderly close by the peer
                        }
                    if (cb < 0)
                        {
                        throw new IOException("invalid frame length " + cb);
                        }
                    byte[] ab = new byte[cb];
                    in.readFully(ab);
                    onFrame(this, ab);
                    }
                }
            catch (IOException e)
                {
                cause = e;
                }
            close(cause);
            }

        // ----- data members -----------------------------------------------

        /**
         * The peer, known by its listening end point.
         */
        final UrlEndPoint f_peer;

        /**
         * The writer thread.
         */
        final Thread f_threadWriter;

        /**
         * The frames waiting to be written.
         */
        private final BlockingQueue<Frame> f_queue = new LinkedBlockingQueue<>();

        /**
         * All sockets of this connection.
         */
        private final List<Socket> f_listSocket = new ArrayList<>();

        /**
         * The socket written to.
         */
        private Socket m_socketOut;

        /**
         * The input of an accepted socket, past the handshake.
         */
        private final DataInputStream f_inAccepted;

        /**
         * The unsent bytes.
         */
        private long m_cbQueued;

        private boolean m_fBacklog;

        private volatile boolean m_fClosed;

        private boolean m_fDisconnected;

        private boolean m_fRelease;

        private boolean m_fReleased;

        private Throwable m_cause;
        }

    // ----- inner class: BusEvent ------------------------------------------

    /**
     * An event of this bus. Disposing a MESSAGE releases its buffers; disposing the local
     * BACKLOG_EXCESSIVE lets reading resume.
     */
    protected class BusEvent
            implements Event
        {
        BusEvent(Event.Type type, EndPoint point, Object oContent, int cb)
            {
            f_type     = type;
            f_point    = point;
            f_oContent = oContent;
            f_cb       = cb;
            }

        @Override
        public Event.Type getType()
            {
            return f_type;
            }

        @Override
        public EndPoint getEndPoint()
            {
            return f_point;
            }

        @Override
        public Object getContent()
            {
            return f_oContent;
            }

        @Override
        public Object dispose(boolean fTakeContent)
            {
            if (!f_fDisposed.compareAndSet(false, true))
                {
                return null;
                }
            if (f_type == Event.Type.MESSAGE)
                {
                f_cbIncoming.addAndGet(-f_cb);
                if (fTakeContent)
                    {
                    return f_oContent;
                    }
                ((BufferSequence) f_oContent).dispose();
                }
            else
                {
                synchronized (f_monitorBacklog)
                    {
                    if (m_eventBacklog == this)
                        {
                        m_eventBacklog = null;
                        f_monitorBacklog.notifyAll();
                        emit(Event.Type.BACKLOG_NORMAL, f_pointLocal, null);
                        }
                    }
                }
            return fTakeContent ? f_oContent : null;
            }

        @Override
        public void dispose()
            {
            dispose(false);
            }

        @Override
        public String toString()
            {
            return "Event(" + f_type + ", " + f_point + ')';
            }

        private final Event.Type f_type;

        private final EndPoint f_point;

        private final Object f_oContent;

        /**
         * The length of a MESSAGE.
         */
        private final int f_cb;

        private final AtomicBoolean f_fDisposed = new AtomicBoolean();
        }

    // ----- constants ------------------------------------------------------

    /**
     * The first int of a handshake.
     */
    protected static final int MAGIC = 0x54_4D_42_31;

    protected static final int CONNECT_TIMEOUT = 10000;

    protected static final int HANDSHAKE_TIMEOUT = 10000;

    protected static final long JOIN_TIMEOUT = 5000L;

    protected static final int STATE_INITIAL = 0;

    protected static final int STATE_OPEN = 1;

    protected static final int STATE_CLOSED = 2;

    // ----- data members ---------------------------------------------------

    /**
     * Unsent bytes to a peer (or undisposed received bytes) above which BACKLOG_EXCESSIVE is
     * raised; system property "socketbus.backlog.excessive", read when the bus is created.
     */
    private final long f_cbBacklogExcessive = Long.getLong("socketbus.backlog.excessive", 8L << 20);

    /**
     * Unsent bytes to a peer at or below which BACKLOG_NORMAL follows; system property
     * "socketbus.backlog.normal".
     */
    private final long f_cbBacklogNormal = Long.getLong("socketbus.backlog.normal", f_cbBacklogExcessive / 2);

    /**
     * The local end point, with the bound port.
     */
    private final UrlEndPoint f_pointLocal;

    private final ServerSocket f_socketServer;

    /**
     * The connections by peer, from connect or accept until release.
     */
    private final ConcurrentMap<EndPoint, Connection> f_mapConn = new ConcurrentHashMap<>();

    /**
     * The events waiting for the dispatcher.
     */
    private final BlockingDeque<Event> f_queueEvent = new LinkedBlockingDeque<>();

    /**
     * The bytes of MESSAGE events not yet disposed.
     */
    private final AtomicLong f_cbIncoming = new AtomicLong();

    /**
     * Guards m_eventBacklog; readers wait on it.
     */
    private final Object f_monitorBacklog = new Object();

    /**
     * The undisposed local BACKLOG_EXCESSIVE event, or null.
     */
    private BusEvent m_eventBacklog;

    private volatile Collector<Event> m_collector;

    private volatile int m_nState = STATE_INITIAL;
    }
