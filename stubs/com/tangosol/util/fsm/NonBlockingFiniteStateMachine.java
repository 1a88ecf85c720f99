// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.fsm;

import com.tangosol.internal.util.DefaultDaemonPoolDependencies;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class NonBlockingFiniteStateMachine<S extends Enum<S>> implements FiniteStateMachine<S>
    {
    public NonBlockingFiniteStateMachine(String sName, AnnotationDrivenModel<S> model, S stateInitial, DefaultDaemonPoolDependencies deps, boolean fFlag, NonBlockingFiniteStateMachine.DefaultTaskDependencies taskDeps)
        {
        }
    public static class CoalescedEvent<S extends Enum<S>> implements Event<S>
        {
        public CoalescedEvent(Event<S> event, CoalescedEvent.Process mode, Object oDiscriminator)
            {
            }
        public static enum Process
            {
            MOST_RECENT;
            }
        }
    public static class DefaultTaskDependencies
        {
        public DefaultTaskDependencies()
            {
            }
        public DefaultTaskDependencies setExecutionTimeoutMillis(long cMillis)
            {
            return null;
            }
        public DefaultTaskDependencies setAssociatedKey(Object oKey)
            {
            return null;
            }
        }
    public static class ProcessEventLater<S extends Enum<S>> implements Instruction
        {
        public ProcessEventLater(Event<S> event, long cDelay, TimeUnit unit)
            {
            }
        }
    public static class SubsequentEvent<S extends Enum<S>> implements Event<S>
        {
        public SubsequentEvent(Event<S> event)
            {
            }
        }
    }
