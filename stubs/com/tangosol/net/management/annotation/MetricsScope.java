// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.management.annotation;

import com.tangosol.net.metrics.MBeanMetric;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The metrics scope of an MBean interface.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MetricsScope
    {
    /**
     * The scope.
     */
    MBeanMetric.Scope value();
    }
