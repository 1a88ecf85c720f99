// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.net;

import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.Objects;

/**
 * An immutable IP address and port pair.
 */
public class InetSocketAddress32
        extends SocketAddress
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Construct an address.
     *
     * @param addr   the IP address
     * @param nPort  the port
     */
    public InetSocketAddress32(InetAddress addr, int nPort)
        {
        f_addr  = Objects.requireNonNull(addr);
        f_nPort = nPort;
        }

    // ----- accessors ------------------------------------------------------

    /**
     * @return the IP address
     */
    public InetAddress getAddress()
        {
        return f_addr;
        }

    /**
     * @return the port
     */
    public int getPort()
        {
        return f_nPort;
        }

    // ----- Object methods -------------------------------------------------

    @Override
    public boolean equals(Object o)
        {
        return o instanceof InetSocketAddress32
               && f_nPort == ((InetSocketAddress32) o).f_nPort
               && f_addr.equals(((InetSocketAddress32) o).f_addr);
        }

    @Override
    public int hashCode()
        {
        return f_addr.hashCode() * 31 + f_nPort;
        }

    @Override
    public String toString()
        {
        return f_addr.getHostAddress() + ':' + f_nPort;
        }

    // ----- data members ---------------------------------------------------

    private final InetAddress f_addr;

    private final int f_nPort;
    }
