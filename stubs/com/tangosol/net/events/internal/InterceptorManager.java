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
     * @param listBuilders  the interceptors, each a class name, a Class, a ParameterizedBuilder or
     *                      an EventInterceptor (null means none)
     * @param resolver      the resolver handed to the builders
     */
    void registerEventInterceptors(List<?> listBuilders, ParameterResolver resolver);
    }
