// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.net;

/**
 * A provider of plain TCP sockets.
 */
public class TcpSocketProvider
        implements SocketProvider
    {
    /**
     * Construct a provider; use the shared instance.
     */
    private TcpSocketProvider()
        {
        }

    /**
     * The shared TCP socket provider.
     */
    public static final TcpSocketProvider MULTIPLEXED = new TcpSocketProvider();
    }
