// Stand-in for the host engine: the server side of the name service that RemoteNameService asks.
package com.tangosol.net;

import com.oracle.common.internal.net.socketbus.SocketMessageBus;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A name service on 127.0.0.1 that answers lookups from the names its owner binds: each request
 * is a name (modified UTF-8), each answer a boolean "bound" followed by the value if bound.
 */
public class NameServiceServer
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Construct a server for the given port.
     *
     * @param nPort  the port to listen on (127.0.0.1)
     */
    public NameServiceServer(int nPort)
        {
        f_nPort = nPort;
        }

    // ----- NameServiceServer methods --------------------------------------

    /**
     * Bind a name to a value; a later bind of the same name replaces it.
     *
     * @param sName   the name, e.g. a federated cache service name
     * @param sValue  the value, e.g. that service's bus end point name
     */
    public void bind(String sName, String sValue)
        {
        f_mapBinding.put(sName, sValue);
        }

    /**
     * Listen and serve until shutdown.
     *
     * @throws IOException if the port cannot be bound
     */
    public synchronized void start()
            throws IOException
        {
        if (m_socketServer != null)
            {
            return;
            }
        ServerSocket socketServer = new ServerSocket();
        socketServer.setReuseAddress(true);
        socketServer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), f_nPort));
        m_socketServer = socketServer;
        startThread(() -> accept(socketServer), "Acceptor");
        }

    /**
     * Stop listening and close the open connections.
     */
    public synchronized void shutdown()
        {
        SocketMessageBus.closeQuietly(m_socketServer);
        m_socketServer = null;
        for (Socket socket : f_setSocket)
            {
            SocketMessageBus.closeQuietly(socket);
            }
        }

    // ----- helpers --------------------------------------------------------

    /**
     * Accept connections until the server socket closes.
     */
    protected void accept(ServerSocket socketServer)
        {
        while (!socketServer.isClosed())
            {
            try
                {
                Socket socket = socketServer.accept();
                f_setSocket.add(socket);
                startThread(() -> serve(socket), "Connection");
                }
            catch (IOException e)
                {
                // closed, or a failed accept; the loop decides
                }
            }
        }

    /**
     * Answer the lookups of one connection until the client closes it.
     */
    protected void serve(Socket socket)
        {
        try (DataInputStream  in  = new DataInputStream(socket.getInputStream());
             DataOutputStream out = new DataOutputStream(socket.getOutputStream()))
            {
            while (true)
                {
                String sValue = f_mapBinding.get(in.readUTF());
                out.writeBoolean(sValue != null);
                if (sValue != null)
                    {
                    out.writeUTF(sValue);
                    }
                out.flush();
                }
            }
        catch (IOException e)
            {
            // the client is done, the connection failed or the server shut down
            }
        finally
            {
            f_setSocket.remove(socket);
            SocketMessageBus.closeQuietly(socket);
            }
        }

    private void startThread(Runnable task, String sName)
        {
        Thread thread = new Thread(task, "NameServiceServer[" + f_nPort + "]:" + sName);
        thread.setDaemon(true);
        thread.start();
        }

    // ----- data members ---------------------------------------------------

    private final int f_nPort;

    private final Map<String, String> f_mapBinding = new ConcurrentHashMap<>();

    private final Set<Socket> f_setSocket = ConcurrentHashMap.newKeySet();

    private ServerSocket m_socketServer;
    }
