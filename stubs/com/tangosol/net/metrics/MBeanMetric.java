// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.metrics;

/**
 * A metric taken from an MBean attribute; only its scope is used here.
 */
public interface MBeanMetric
    {
    /**
     * The scope of a metric.
     */
    enum Scope
        {
        VENDOR
        }
    }
