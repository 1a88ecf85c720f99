// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.builder;

import com.oracle.common.net.SocketProvider;
import com.tangosol.coherence.config.ParameterList;
import com.tangosol.config.expression.ParameterResolver;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class SocketProviderBuilder implements ParameterizedBuilder<SocketProvider>
    {
    public SocketProviderBuilder(SocketProvider provider)
        {
        }
    public SocketProvider realize(ParameterResolver resolver, ClassLoader loader, ParameterList listParameters)
        {
        return null;
        }
    }
