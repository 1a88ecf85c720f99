// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events;

/**
 * Where event dispatchers are registered; each registered dispatcher is given every registered
 * interceptor.
 */
public interface EventDispatcherRegistry
    {
    /**
     * Register a dispatcher.
     */
    void registerEventDispatcher(EventDispatcher dispatcher);
    }
