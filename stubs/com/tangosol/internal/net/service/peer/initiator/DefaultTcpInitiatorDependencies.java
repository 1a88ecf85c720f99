// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.internal.net.service.peer.initiator;

import com.tangosol.coherence.config.builder.ParameterizedBuilder;
import com.tangosol.coherence.config.builder.SocketProviderBuilder;
import com.tangosol.net.SocketAddressProvider;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class DefaultTcpInitiatorDependencies
    {
    public DefaultTcpInitiatorDependencies()
        {
        }
    public void setRemoteSocketAddressProviderBuilder(ParameterizedBuilder<SocketAddressProvider> bldr)
        {
        }
    public void setSocketProviderBuilder(SocketProviderBuilder bldr)
        {
        }
    }
