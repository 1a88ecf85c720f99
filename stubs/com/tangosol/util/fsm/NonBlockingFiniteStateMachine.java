// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.fsm;

import com.oracle.common.base.Logger;
import com.tangosol.internal.util.DefaultDaemonPoolDependencies;
import com.tangosol.util.Base;
import com.tangosol.util.TaskDaemon;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * A {@link FiniteStateMachine} whose callers never wait: events are queued and processed in
 * order on the machine's own thread. An event asking for a move the model does not declare from
 * the current state is ignored. A move runs the exit handler of the old state, then the entry
 * handler of the new one, and then follows the returned {@link Instruction}: a
 * {@link Instruction.TransitionTo} is queued like any event, a {@link ProcessEventLater} is
 * processed after its delay.
 *
 * @param <S>  the state type
 */
public class NonBlockingFiniteStateMachine<S extends Enum<S>>
        implements FiniteStateMachine<S>, ExecutionContext
    {
    /**
     * Construct a NonBlockingFiniteStateMachine.
     *
     * @param sName         the machine name
     * @param model         the state model
     * @param stateInitial  the state entered on start
     * @param deps          the thread settings; its name, if set, names the thread
     * @param fFlag         not used by this stand-in
     * @param taskDeps      the task settings, not acted on by this stand-in (one thread, no guardian)
     */
    public NonBlockingFiniteStateMachine(String sName, AnnotationDrivenModel<S> model, S stateInitial,
                                         DefaultDaemonPoolDependencies deps, boolean fFlag,
                                         NonBlockingFiniteStateMachine.DefaultTaskDependencies taskDeps)
        {
        f_sName        = sName;
        f_model        = model;
        f_stateInitial = stateInitial;
        f_daemon       = new TaskDaemon(Objects.requireNonNullElse(deps.getName(), sName));
        }

    // ----- FiniteStateMachine interface -----------------------------------

    @Override
    public S getState()
        {
        return m_state;
        }

    @Override
    public void process(Event<S> event)
        {
        if (event instanceof CoalescedEvent)
            {
            CoalescedEvent<S> evtCoalesced = (CoalescedEvent<S>) event;
            Object            oKey         = evtCoalesced.f_oDiscriminator;
            synchronized (f_mapCoalesced)
                {
                if (f_mapCoalesced.put(oKey, evtCoalesced) != null)
                    {
                    // the task already queued for this discriminator will process this event
                    return;
                    }
                }
            f_daemon.executeTask(() ->
                {
                CoalescedEvent<S> evtLatest;
                synchronized (f_mapCoalesced)
                    {
                    evtLatest = f_mapCoalesced.remove(oKey);
                    }
                apply(evtLatest.f_event);
                });
            }
        else
            {
            accept(event);
            f_daemon.executeTask(() -> apply(event));
            }
        }

    /**
     * Start the machine: its state is the initial one at once, and the initial state's entry
     * handler runs on the machine's thread. Only the first call acts.
     */
    @Override
    public synchronized void start()
        {
        if (m_state == null)
            {
            S state = m_state = f_stateInitial;
            f_daemon.start();
            f_daemon.executeTask(() -> transition(null, state, new Instruction.TransitionTo<>(state)));
            }
        }

    @Override
    public void stop()
        {
        f_daemon.stop(false);
        }

    // ----- ExecutionContext interface -------------------------------------

    @Override
    public int getTransitionCount()
        {
        return m_cTransitions;
        }

    // ----- internal -------------------------------------------------------

    /**
     * Note the acceptance of an event: a {@link SubsequentEvent} remembers the transition count.
     */
    protected void accept(Event<S> event)
        {
        if (event instanceof SubsequentEvent)
            {
            ((SubsequentEvent<S>) event).m_cTransitions = m_cTransitions;
            }
        }

    /**
     * Process an event on the machine's thread.
     */
    protected void apply(Event<S> event)
        {
        S stateFrom = m_state;
        S stateTo   = event.getDesiredState(stateFrom, this);
        if (stateTo != null && f_model.isTransition(stateFrom, stateTo))
            {
            transition(stateFrom, stateTo, event);
            }
        }

    /**
     * Move from one state to another and follow the entry handler's instruction.
     */
    protected void transition(S stateFrom, S stateTo, Event<S> event)
        {
        try
            {
            if (stateFrom != null)
                {
                f_model.onExit(stateFrom, event, this);
                }
            m_state = stateTo;
            m_cTransitions++;

            Instruction instruction = f_model.onEnter(stateFrom, stateTo, event, this);
            if (instruction instanceof ProcessEventLater)
                {
                ProcessEventLater<S> later = (ProcessEventLater<S>) instruction;
                accept(later.f_event);
                f_daemon.scheduleTask(() -> apply(later.f_event), Base.getSafeTimeMillis() + later.f_cMillis);
                }
            else if (instruction instanceof Event)
                {
                process((Event<S>) instruction);
                }
            }
        catch (RuntimeException e)
            {
            Logger.err(f_sName + ": failed to move from " + stateFrom + " to " + stateTo + ": "
                       + Base.printStackTrace(e));
            }
        }

    @Override
    public String toString()
        {
        return "NonBlockingFiniteStateMachine{name=" + f_sName + ", state=" + m_state
               + ", transitions=" + m_cTransitions + '}';
        }

    // ----- inner class: CoalescedEvent ------------------------------------

    /**
     * An event that collapses with the others of the same discriminator while one is pending.
     *
     * @param <S>  the state type
     */
    public static class CoalescedEvent<S extends Enum<S>>
            implements Event<S>
        {
        /**
         * Construct a CoalescedEvent.
         *
         * @param event           the event
         * @param mode            which of the collapsed events is processed
         * @param oDiscriminator  the events with an equal discriminator collapse
         */
        public CoalescedEvent(Event<S> event, CoalescedEvent.Process mode, Object oDiscriminator)
            {
            f_event          = event;
            f_oDiscriminator = oDiscriminator;
            }

        @Override
        public S getDesiredState(S state, ExecutionContext context)
            {
            return f_event.getDesiredState(state, context);
            }

        /**
         * Which of the collapsed events is processed.
         */
        public enum Process
            {
            /**
             * The last one handed to the machine, at the place of the first in the queue.
             */
            MOST_RECENT;
            }

        private final Event<S> f_event;
        private final Object   f_oDiscriminator;
        }

    // ----- inner class: DefaultTaskDependencies ---------------------------

    /**
     * Settings of the tasks the machine runs; this stand-in does not act on them.
     */
    public static class DefaultTaskDependencies
        {
        /**
         * Construct DefaultTaskDependencies.
         */
        public DefaultTaskDependencies()
            {
            }

        /**
         * Set the time a task may run.
         *
         * @param cMillis  the limit in milliseconds
         *
         * @return this
         */
        public DefaultTaskDependencies setExecutionTimeoutMillis(long cMillis)
            {
            return this;
            }

        /**
         * Set the key the tasks are associated with.
         *
         * @param oKey  the key
         *
         * @return this
         */
        public DefaultTaskDependencies setAssociatedKey(Object oKey)
            {
            return this;
            }
        }

    // ----- inner class: ProcessEventLater ---------------------------------

    /**
     * An instruction to process an event after a delay.
     *
     * @param <S>  the state type
     */
    public static class ProcessEventLater<S extends Enum<S>>
            implements Instruction
        {
        /**
         * Construct a ProcessEventLater.
         *
         * @param event   the event
         * @param cDelay  the delay
         * @param unit    the unit of the delay
         */
        public ProcessEventLater(Event<S> event, long cDelay, TimeUnit unit)
            {
            f_event   = event;
            f_cMillis = unit.toMillis(cDelay);
            }

        private final Event<S> f_event;
        private final long     f_cMillis;
        }

    // ----- inner class: SubsequentEvent -----------------------------------

    /**
     * An event that applies only if the machine made no transition between its acceptance
     * and its processing.
     *
     * @param <S>  the state type
     */
    public static class SubsequentEvent<S extends Enum<S>>
            implements Event<S>
        {
        /**
         * Construct a SubsequentEvent.
         *
         * @param event  the event
         */
        public SubsequentEvent(Event<S> event)
            {
            f_event = event;
            }

        @Override
        public S getDesiredState(S state, ExecutionContext context)
            {
            return context.getTransitionCount() == m_cTransitions ? f_event.getDesiredState(state, context) : null;
            }

        private final Event<S> f_event;

        /**
         * The transition count when the machine accepted this event.
         */
        private int m_cTransitions = -1;
        }

    // ----- data members ---------------------------------------------------

    private final String                  f_sName;
    private final AnnotationDrivenModel<S> f_model;
    private final S                       f_stateInitial;

    /**
     * The machine's thread.
     */
    private final TaskDaemon f_daemon;

    /**
     * The pending coalesced event of each discriminator.
     */
    private final Map<Object, CoalescedEvent<S>> f_mapCoalesced = new HashMap<>();

    private volatile S   m_state;
    private volatile int m_cTransitions;
    }
