// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events.internal;

import com.tangosol.config.expression.ParameterResolver;

import java.util.List;

/**
 * Creates configured event interceptors and registers them.
 */
public interface InterceptorManager
    {
    /**
     * Create and register interceptors, each under its class name.
     *
     * @param listBuilders  the class names of the interceptors (public, with a no-argument constructor)
     * @param resolver      the resolver of the builders' parameters (none are used here)
     */
    void registerEventInterceptors(List<?> listBuilders, ParameterResolver resolver);
    }
