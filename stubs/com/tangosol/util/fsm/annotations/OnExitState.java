// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.fsm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the model method run on leaving the named state:
 * {@code void m(S state, Event<S> event, ExecutionContext context)}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnExitState
    {
    /**
     * The state name.
     */
    String value();
    }
