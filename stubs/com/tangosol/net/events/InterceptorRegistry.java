// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events;

/**
 * Where event interceptors are registered; each is added to every registered dispatcher.
 */
public interface InterceptorRegistry
    {
    /**
     * Register an interceptor, unless one with the same identifier is registered already.
     *
     * @param sIdentifier  the identifier, e.g. the interceptor's class name
     * @param interceptor  the interceptor
     */
    void registerEventInterceptor(String sIdentifier, EventInterceptor<?> interceptor);
    }
