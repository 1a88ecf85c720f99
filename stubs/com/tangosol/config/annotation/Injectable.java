// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a setter as the target of a configuration element.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Injectable
    {
    /**
     * The element path; empty means the name derived from the setter.
     */
    String value() default "";
    }
