// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events.internal;

import com.oracle.common.base.Continuation;
import com.tangosol.net.events.EventDispatcher;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public abstract class AbstractEventDispatcher implements EventDispatcher
    {
    public AbstractEventDispatcher(Set<Enum> setTypes)
        {
        }
    public boolean isSubscribed(Enum eventType)
        {
        return false;
        }
    public Continuation<Boolean> getDispatchContinuation(com.tangosol.net.events.Event event, Continuation continuation)
        {
        return null;
        }
    }
