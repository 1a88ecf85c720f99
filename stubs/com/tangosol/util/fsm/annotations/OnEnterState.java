// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.fsm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the model method run on entering the named state:
 * {@code Instruction m(S statePrevious, S stateNew, Event<S> event, ExecutionContext context)}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnEnterState
    {
    /**
     * The state name.
     */
    String value();
    }
