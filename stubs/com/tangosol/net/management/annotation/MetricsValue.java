// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.management.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an MBean attribute as a metric value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MetricsValue
    {
    /**
     * The metric name; empty means the attribute name.
     */
    String value() default "";
    }
