// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events.internal;

import com.oracle.common.base.Logger;
import com.tangosol.net.events.Event;
import com.tangosol.net.events.EventDispatcher;
import com.tangosol.net.events.EventInterceptor;

import java.util.Iterator;
import java.util.List;

/**
 * The base of events: the dispatcher and type, and the chain of interceptors the event runs
 * through. An interceptor may run the rest of the chain first with {@link #nextInterceptor()}.
 * An exception from an interceptor rejects a mutable event (it is thrown to the raiser); for an
 * immutable event it is logged and the chain goes on.
 *
 * @param <T>  the enum of the event's types
 */
public abstract class AbstractEvent<T extends Enum<T>>
        implements Event<T>
    {
    /**
     * Create the event.
     *
     * @param dispatcher  the dispatcher that raises it
     * @param eventType   its type
     */
    public AbstractEvent(EventDispatcher dispatcher, T eventType)
        {
        f_dispatcher = dispatcher;
        f_eventType  = eventType;
        }

    /**
     * Return the dispatcher that raises the event.
     */
    public EventDispatcher getDispatcher()
        {
        return f_dispatcher;
        }

    @Override
    public T getType()
        {
        return f_eventType;
        }

    /**
     * Return a description of the event.
     */
    public String getDescription()
        {
        return "type=" + f_eventType;
        }

    /**
     * Run the interceptors of the chain that have not run yet.
     */
    public void nextInterceptor()
        {
        Iterator<EventInterceptor> iter = m_iterInterceptors;

        while (iter != null && iter.hasNext())
            {
            EventInterceptor interceptor = iter.next();
            try
                {
                interceptor.onEvent(this);
                }
            catch (RuntimeException e)
                {
                if (isMutableEvent())
                    {
                    throw e;
                    }
                Logger.warn("Event interceptor " + interceptor + " failed on " + this, e);
                }
            }
        }

    @Override
    public String toString()
        {
        return getClass().getSimpleName() + '{' + getDescription() + '}';
        }

    /**
     * Return whether interceptors may change the event (so an exception rejects it).
     */
    protected boolean isMutableEvent()
        {
        return false;
        }

    /**
     * Run the event through the interceptors.
     */
    public void dispatch(List<EventInterceptor> listInterceptors)
        {
        m_iterInterceptors = listInterceptors.iterator();
        nextInterceptor();
        }

    // ----- data members ---------------------------------------------------

    private final EventDispatcher f_dispatcher;

    private final T               f_eventType;

    /**
     * The interceptors of the chain that have not run yet.
     */
    private Iterator<EventInterceptor> m_iterInterceptors;
    }
