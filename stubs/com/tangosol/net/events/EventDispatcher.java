// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events;

import java.util.Set;

/**
 * Raises events to the event interceptors added to it.
 */
public interface EventDispatcher
    {
    /**
     * Add an interceptor, unless one with the same identifier is there already. It receives the
     * events of the given types (null: every type this dispatcher raises) that are of the class
     * its {@code EventInterceptor<E>} declares.
     *
     * @param sIdentifier  the interceptor's identifier
     * @param interceptor  the interceptor
     * @param setTypes     the event types, or null
     */
    void addEventInterceptor(String sIdentifier, EventInterceptor<?> interceptor, Set<Enum> setTypes);
    }
