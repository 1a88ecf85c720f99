// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.fsm;

/**
 * Something that may move a {@link FiniteStateMachine} to another state.
 *
 * @param <S>  the state type
 */
public interface Event<S extends Enum<S>>
    {
    /**
     * Return the state this event asks for, given the current one.
     *
     * @param state    the current state
     * @param context  the machine's context
     *
     * @return the desired state, or null to ask for no move
     */
    S getDesiredState(S state, ExecutionContext context);
    }
