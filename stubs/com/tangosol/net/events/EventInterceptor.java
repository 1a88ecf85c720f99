// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events;

/**
 * Receives events.
 *
 * @param <E>  the class of the events received
 */
public interface EventInterceptor<E extends Event<?>>
    {
    /**
     * Handle an event.
     */
    void onEvent(E event);
    }
