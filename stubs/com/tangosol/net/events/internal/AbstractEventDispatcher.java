// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events.internal;

import com.oracle.common.base.Continuation;
import com.tangosol.net.events.Event;
import com.tangosol.net.events.EventDispatcher;
import com.tangosol.net.events.EventInterceptor;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The base of dispatchers: raises each event to the interceptors subscribed to its type, in the
 * order they were added.
 */
public abstract class AbstractEventDispatcher
        implements EventDispatcher
    {
    /**
     * Create the dispatcher.
     *
     * @param setTypes  the event types it raises
     */
    public AbstractEventDispatcher(Set<Enum> setTypes)
        {
        f_setTypes = setTypes;
        }

    @Override
    public synchronized void addEventInterceptor(String sIdentifier, EventInterceptor<?> interceptor, Set<Enum> setTypes)
        {
        Class<?>  clzEvent = getEventClass(interceptor.getClass());
        Set<Enum> setSub   = new HashSet<>();

        for (Enum type : setTypes == null ? f_setTypes : setTypes)
            {
            Class<?> clzOuter = type.getDeclaringClass().getEnclosingClass();

            if (f_setTypes.contains(type) && (clzOuter == null
                    || clzEvent.isAssignableFrom(clzOuter) || clzOuter.isAssignableFrom(clzEvent)))
                {
                setSub.add(type);
                }
            }

        if (!setSub.isEmpty() && !m_mapSubscriptions.containsKey(sIdentifier))
            {
            Map<String, Subscription> map = new LinkedHashMap<>(m_mapSubscriptions);
            map.put(sIdentifier, new Subscription(interceptor, setSub, clzEvent));
            m_mapSubscriptions = map;
            }
        }

    /**
     * Return whether any interceptor is subscribed to the event type.
     */
    public boolean isSubscribed(Enum eventType)
        {
        for (Subscription sub : m_mapSubscriptions.values())
            {
            if (sub.f_setTypes.contains(eventType))
                {
                return true;
                }
            }
        return false;
        }

    /**
     * Return a continuation that, when proceeded, raises the event to its interceptors and then
     * proceeds the given continuation (if any) with TRUE.
     *
     * @param event         the event
     * @param continuation  what follows the dispatch, or null
     */
    public Continuation<Boolean> getDispatchContinuation(Event event, Continuation continuation)
        {
        return fResult ->
            {
            dispatch(event);
            if (continuation != null)
                {
                continuation.proceed(Boolean.TRUE);
                }
            };
        }

    /**
     * Raise the event to the interceptors subscribed to its type and class.
     */
    protected void dispatch(Event event)
        {
        List<EventInterceptor> list = new ArrayList<>();

        for (Subscription sub : m_mapSubscriptions.values())
            {
            if (sub.f_setTypes.contains(event.getType()) && sub.f_clzEvent.isInstance(event))
                {
                list.add(sub.f_interceptor);
                }
            }

        if (event instanceof AbstractEvent)
            {
            ((AbstractEvent) event).dispatch(list);
            }
        else
            {
            for (EventInterceptor interceptor : list)
                {
                interceptor.onEvent(event);
                }
            }
        }

    /**
     * Return the event class E that an {@code EventInterceptor<E>} class declares (Event when
     * it declares none).
     */
    protected static Class<?> getEventClass(Class<?> clz)
        {
        for (Class<?> c = clz; c != null; c = c.getSuperclass())
            {
            for (Type type : c.getGenericInterfaces())
                {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == EventInterceptor.class)
                    {
                    Type typeArg = ((ParameterizedType) type).getActualTypeArguments()[0];
                    if (typeArg instanceof ParameterizedType)
                        {
                        typeArg = ((ParameterizedType) typeArg).getRawType();
                        }
                    return typeArg instanceof Class ? (Class<?>) typeArg : Event.class;
                    }
                }
            }
        return Event.class;
        }

    // ----- inner class: Subscription --------------------------------------

    /**
     * An interceptor with the event types and the event class it receives.
     */
    protected static class Subscription
        {
        protected Subscription(EventInterceptor interceptor, Set<Enum> setTypes, Class<?> clzEvent)
            {
            f_interceptor = interceptor;
            f_setTypes    = setTypes;
            f_clzEvent    = clzEvent;
            }

        protected final EventInterceptor f_interceptor;

        protected final Set<Enum>        f_setTypes;

        protected final Class<?>         f_clzEvent;
        }

    // ----- data members ---------------------------------------------------

    /**
     * The event types this dispatcher raises.
     */
    private final Set<Enum> f_setTypes;

    /**
     * The subscriptions by interceptor identifier, in the order added (replaced on each change).
     */
    private volatile Map<String, Subscription> m_mapSubscriptions = new LinkedHashMap<>();
    }
