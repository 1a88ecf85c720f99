// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.component.net.extend.remoteService;

import com.oracle.common.internal.net.socketbus.SocketMessageBus;
import com.oracle.common.net.InetSocketAddress32;
import com.tangosol.internal.net.service.extend.remote.DefaultRemoteServiceDependencies;
import com.tangosol.net.Cluster;
import com.tangosol.net.NameService;
import com.tangosol.net.SocketAddressProvider;
import com.tangosol.net.messaging.ConnectionException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * The client of a remote cluster's name service (NameServiceServer): start connects over TCP to
 * the first reachable address of the remote cluster; each lookup sends the name and reads the
 * answer.
 */
public class RemoteNameService
        implements NameService
    {
    // ----- accessors ------------------------------------------------------

    /**
     * @param cluster  the local cluster this client runs in; the client needs nothing of it
     */
    public void setOperationalContext(Cluster cluster)
        {
        }

    /**
     * @param sName  the name of this client service
     */
    public void setServiceName(String sName)
        {
        m_sServiceName = sName;
        }

    /**
     * @param deps  the remote cluster, service and addresses
     */
    public void setDependencies(DefaultRemoteServiceDependencies deps)
        {
        m_deps = deps;
        }

    // ----- NameService interface ------------------------------------------

    /**
     * Connect to the first reachable address of the remote cluster.
     *
     * @throws ConnectionException if no address is reachable
     */
    @Override
    public synchronized void start()
        {
        if (m_socket != null)
            {
            return;
            }
        SocketAddressProvider provider = m_deps.getInitiatorDependencies().getRemoteSocketAddressProviderBuilder()
                .realize(null, getClass().getClassLoader(), null);

        IOException eLast = null;
        for (SocketAddress addr = provider.getNextAddress(); addr != null; addr = provider.getNextAddress())
            {
            if (addr instanceof InetSocketAddress32)
                {
                addr = new InetSocketAddress(((InetSocketAddress32) addr).getAddress(),
                                             ((InetSocketAddress32) addr).getPort());
                }
            Socket socket = new Socket();
            try
                {
                socket.connect(addr, TIMEOUT);
                socket.setSoTimeout(TIMEOUT);
                m_in     = new DataInputStream(socket.getInputStream());
                m_out    = new DataOutputStream(socket.getOutputStream());
                m_socket = socket;
                return;
                }
            catch (IOException e)
                {
                SocketMessageBus.closeQuietly(socket);
                eLast = e;
                }
            }

        ConnectionException e = new ConnectionException(m_sServiceName + " could not connect to "
                + m_deps.getRemoteServiceName() + " of cluster " + m_deps.getRemoteClusterName());
        e.initCause(eLast);
        throw e;
        }

    /**
     * Ask the remote name service for a name.
     *
     * @return the value bound to the name, or null if none
     *
     * @throws ConnectionException if the exchange fails
     */
    @Override
    public synchronized Object lookup(String sName)
        {
        if (m_socket == null)
            {
            throw new IllegalStateException(m_sServiceName + " is not started");
            }
        try
            {
            m_out.writeUTF(sName);
            m_out.flush();
            return m_in.readBoolean() ? m_in.readUTF() : null;
            }
        catch (IOException e)
            {
            ConnectionException ec = new ConnectionException(m_sServiceName + " failed to look up " + sName);
            ec.initCause(e);
            throw ec;
            }
        }

    @Override
    public synchronized void shutdown()
        {
        SocketMessageBus.closeQuietly(m_socket);
        m_socket = null;
        }

    // ----- constants ------------------------------------------------------

    /**
     * The connect and read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 10000;

    // ----- data members ---------------------------------------------------

    private String m_sServiceName = "RemoteNameService";

    private DefaultRemoteServiceDependencies m_deps;

    private Socket m_socket;

    private DataInputStream m_in;

    private DataOutputStream m_out;
    }
