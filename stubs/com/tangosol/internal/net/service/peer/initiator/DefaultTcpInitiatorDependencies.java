// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.internal.net.service.peer.initiator;

import com.tangosol.coherence.config.builder.ParameterizedBuilder;
import com.tangosol.coherence.config.builder.SocketProviderBuilder;
import com.tangosol.net.SocketAddressProvider;

/**
 * The settings of a TCP connection to a remote service.
 */
public class DefaultTcpInitiatorDependencies
    {
    /**
     * @return the builder of the remote addresses
     */
    public ParameterizedBuilder<SocketAddressProvider> getRemoteSocketAddressProviderBuilder()
        {
        return m_bldrAddressProvider;
        }

    /**
     * @param bldr  the builder of the remote addresses
     */
    public void setRemoteSocketAddressProviderBuilder(ParameterizedBuilder<SocketAddressProvider> bldr)
        {
        m_bldrAddressProvider = bldr;
        }

    /**
     * @param bldr  the builder of the socket provider; not kept, the stand-in opens plain TCP sockets
     */
    public void setSocketProviderBuilder(SocketProviderBuilder bldr)
        {
        }

    // ----- data members ---------------------------------------------------

    private ParameterizedBuilder<SocketAddressProvider> m_bldrAddressProvider;
    }
