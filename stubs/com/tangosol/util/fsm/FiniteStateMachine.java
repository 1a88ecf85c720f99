// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.fsm;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface FiniteStateMachine<S extends Enum<S>>
    {
    public default S getState()
        {
        return null;
        }
    public default void process(Event<S> event)
        {
        }
    public default void start()
        {
        }
    public default void stop()
        {
        }
    }
