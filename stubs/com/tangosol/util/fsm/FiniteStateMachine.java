// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.fsm;

/**
 * A machine that moves between the states of an enum as events arrive.
 *
 * @param <S>  the state type
 */
public interface FiniteStateMachine<S extends Enum<S>>
    {
    /**
     * Return the current state, null before {@link #start()}.
     *
     * @return the state
     */
    S getState();

    /**
     * Hand an event to the machine.
     *
     * @param event  the event
     */
    void process(Event<S> event);

    /**
     * Start the machine in its initial state.
     */
    void start();

    /**
     * Stop the machine; events not yet processed are dropped.
     */
    void stop();
    }
