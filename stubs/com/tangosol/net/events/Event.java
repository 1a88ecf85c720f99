// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events;

/**
 * An event raised to event interceptors.
 *
 * @param <T>  the enum of the event's types
 */
public interface Event<T extends Enum<T>>
    {
    /**
     * Return the event's type.
     */
    T getType();
    }
