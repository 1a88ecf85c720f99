// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.fsm.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A legal move of the machine from any of some states to one state; used only inside
 * {@link Transitions}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Transition
    {
    /**
     * The names of the states the move starts from.
     */
    String[] fromStates();

    /**
     * The name of the state the move ends in.
     */
    String toState();
    }
