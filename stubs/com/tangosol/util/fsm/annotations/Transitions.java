// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.fsm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The legal moves of a model class; any other move is ignored.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Transitions
    {
    /**
     * The moves.
     */
    Transition[] value();
    }
