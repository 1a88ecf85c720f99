// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.fsm;

/**
 * What a state's entry handler asks the machine to do next.
 */
public interface Instruction
    {
    /**
     * Do nothing more.
     */
    Instruction NOTHING = new Instruction()
        {
        };

    /**
     * Move to a state: an instruction that is also the event that asks for it.
     *
     * @param <S>  the state type
     */
    class TransitionTo<S extends Enum<S>>
            implements Instruction, Event<S>
        {
        /**
         * Construct a TransitionTo.
         *
         * @param state  the state to move to
         */
        public TransitionTo(S state)
            {
            f_state = state;
            }

        @Override
        public S getDesiredState(S state, ExecutionContext context)
            {
            return f_state;
            }

        private final S f_state;
        }
    }
