// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Helpers for IP addresses.
 */
public class InetAddresses
    {
    /**
     * Return true if the address belongs to this machine (loopback, wildcard, or an address of
     * one of its network interfaces).
     *
     * @param addr  the address to test
     *
     * @return true if the address is local
     */
    public static boolean isLocalAddress(InetAddress addr)
        {
        if (addr == null)
            {
            return false;
            }
        if (addr.isLoopbackAddress() || addr.isAnyLocalAddress())
            {
            return true;
            }
        try
            {
            return NetworkInterface.getByInetAddress(addr) != null;
            }
        catch (SocketException e)
            {
            return false;
            }
        }
    }
