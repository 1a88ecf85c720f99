// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.base;

/**
 * A receiver of values that may be batched until flushed.
 *
 * @param <V>  the value type
 */
public interface Collector<V>
    {
    /**
     * Add a value.
     *
     * @param value  the value
     */
    void add(V value);

    /**
     * Flush the values added so far.
     */
    void flush();
    }
