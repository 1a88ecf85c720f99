// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.builder;

import com.oracle.common.net.SocketProvider;
import com.tangosol.coherence.config.ParameterList;
import com.tangosol.config.expression.ParameterResolver;

/**
 * Hands out a given socket provider.
 */
public class SocketProviderBuilder
        implements ParameterizedBuilder<SocketProvider>
    {
    /**
     * Create the builder for a provider.
     */
    public SocketProviderBuilder(SocketProvider provider)
        {
        f_provider = provider;
        }

    /**
     * Return the provider.
     */
    public SocketProvider realize(ParameterResolver resolver, ClassLoader loader, ParameterList listParameters)
        {
        return f_provider;
        }

    // ----- data members ---------------------------------------------------

    private final SocketProvider f_provider;
    }
