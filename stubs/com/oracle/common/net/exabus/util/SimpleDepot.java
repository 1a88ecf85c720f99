// Stand-in for the host engine: a plain replacement for a depot of the socket message bus.
package com.oracle.common.net.exabus.util;

import com.oracle.common.internal.net.socketbus.SocketMessageBus;
import com.oracle.common.net.InetSocketAddress32;
import com.oracle.common.net.exabus.Depot;
import com.oracle.common.net.exabus.EndPoint;
import com.oracle.common.net.exabus.MessageBus;
import com.tangosol.net.AddressProvider;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The depot of the socket message bus: resolves "tmb://host:port" and "tmbs://host:port" names
 * into UrlEndPoints and creates SocketMessageBus instances.
 */
public class SimpleDepot
        implements Depot
    {
    // ----- SimpleDepot methods --------------------------------------------

    /**
     * @return the shared depot
     */
    public static SimpleDepot getInstance()
        {
        return INSTANCE;
        }

    /**
     * Create a bus for the given protocol bound to the provider's next address, or to an
     * ephemeral port on 127.0.0.1 when the provider is null or has no address.
     *
     * @param sProtocol  "tmb" or "tmbs"
     * @param provider   the local address provider, or null
     *
     * @return the bus, not yet open
     */
    public MessageBus createMessageBus(String sProtocol, AddressProvider provider)
        {
        checkProtocol(sProtocol);
        InetSocketAddress addr  = provider == null ? null : provider.getNextAddress();
        InetAddress       ip    = addr == null ? InetAddress.getLoopbackAddress() : addr.getAddress();
        int               nPort = addr == null ? 0 : addr.getPort();
        if (ip == null)
            {
            throw new IllegalArgumentException("unresolved local address " + addr);
            }
        return new SocketMessageBus(new UrlEndPoint(sProtocol, new InetSocketAddress32(ip, nPort)));
        }

    // ----- Depot interface ------------------------------------------------

    @Override
    public EndPoint resolveEndPoint(String sName)
        {
        UrlEndPoint point = new UrlEndPoint(sName);
        checkProtocol(point.getProtocol());
        return point;
        }

    // ----- helpers --------------------------------------------------------

    /**
     * @throws IllegalArgumentException unless the protocol is "tmb" or "tmbs"
     */
    private static void checkProtocol(String sProtocol)
        {
        if (!sProtocol.equals("tmb") && !sProtocol.equals("tmbs"))
            {
            throw new IllegalArgumentException("unsupported protocol " + sProtocol);
            }
        }

    // ----- constants ------------------------------------------------------

    private static final SimpleDepot INSTANCE = new SimpleDepot();
    }
