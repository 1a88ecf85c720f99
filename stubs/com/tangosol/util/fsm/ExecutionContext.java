// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.fsm;

/**
 * What a {@link FiniteStateMachine} tells its handlers and events about itself.
 */
public interface ExecutionContext
    {
    /**
     * Return the number of transitions the machine has made.
     *
     * @return the transition count
     */
    int getTransitionCount();
    }
