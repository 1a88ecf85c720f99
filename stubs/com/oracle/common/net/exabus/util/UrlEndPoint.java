// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.net.exabus.util;

import com.oracle.common.net.InetSocketAddress32;
import com.oracle.common.net.exabus.EndPoint;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An end point named by a URL of the form "protocol://host:port"; two are equal when their
 * protocols and addresses are.
 */
public class UrlEndPoint
        implements EndPoint
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Construct an end point from its name.
     *
     * @param sName  the name, e.g. "tmb://127.0.0.1:7574"
     *
     * @throws IllegalArgumentException if the name is malformed or its host unknown
     */
    public UrlEndPoint(String sName)
        {
        int ofProto = sName.indexOf("://");
        int ofPort  = sName.lastIndexOf(':');
        if (ofProto <= 0 || ofPort <= ofProto + 3)
            {
            throw new IllegalArgumentException("malformed end point name: " + sName);
            }

        String sHost = sName.substring(ofProto + 3, ofPort);
        if (sHost.startsWith("[") && sHost.endsWith("]"))
            {
            sHost = sHost.substring(1, sHost.length() - 1);
            }
        try
            {
            f_sProtocol = sName.substring(0, ofProto);
            f_addr      = new InetSocketAddress32(InetAddress.getByName(sHost),
                                                  Integer.parseInt(sName.substring(ofPort + 1)));
            }
        catch (UnknownHostException | NumberFormatException e)
            {
            throw new IllegalArgumentException("invalid end point name: " + sName, e);
            }
        }

    /**
     * Construct an end point.
     *
     * @param sProtocol  the protocol, e.g. "tmb"
     * @param addr       the address
     */
    public UrlEndPoint(String sProtocol, InetSocketAddress32 addr)
        {
        f_sProtocol = sProtocol;
        f_addr      = addr;
        }

    // ----- accessors ------------------------------------------------------

    /**
     * @return the protocol
     */
    public String getProtocol()
        {
        return f_sProtocol;
        }

    /**
     * @return the socket address
     */
    public InetSocketAddress32 getAddress()
        {
        return f_addr;
        }

    // ----- EndPoint interface ---------------------------------------------

    @Override
    public String getCanonicalName()
        {
        String sHost = f_addr.getAddress().getHostAddress();
        return f_sProtocol + "://" + (sHost.indexOf(':') >= 0 ? '[' + sHost + ']' : sHost)
               + ':' + f_addr.getPort();
        }

    // ----- Object methods -------------------------------------------------

    @Override
    public boolean equals(Object o)
        {
        return o instanceof UrlEndPoint
               && f_sProtocol.equals(((UrlEndPoint) o).f_sProtocol)
               && f_addr.equals(((UrlEndPoint) o).f_addr);
        }

    @Override
    public int hashCode()
        {
        return f_sProtocol.hashCode() * 31 + f_addr.hashCode();
        }

    @Override
    public String toString()
        {
        return getCanonicalName();
        }

    // ----- data members ---------------------------------------------------

    private final String f_sProtocol;

    private final InetSocketAddress32 f_addr;
    }
