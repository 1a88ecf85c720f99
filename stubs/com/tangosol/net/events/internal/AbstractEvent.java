// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events.internal;

import com.tangosol.net.events.EventDispatcher;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public abstract class AbstractEvent<T extends Enum<T>> implements com.tangosol.net.events.Event<T>
    {
    public AbstractEvent(EventDispatcher dispatcher, T eventType)
        {
        }
    public String getDescription()
        {
        return null;
        }
    protected boolean isMutableEvent()
        {
        return false;
        }
    }
