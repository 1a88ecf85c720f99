// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.oracle.common.net.SocketProvider;
import com.oracle.common.net.TcpSocketProvider;

/**
 * Holder of the default socket provider.
 */
public class SocketProviderFactory
    {
    /**
     * The socket provider used when none is configured.
     */
    public static final SocketProvider DEFAULT_SOCKET_PROVIDER = TcpSocketProvider.MULTIPLEXED;
    }
