// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

/**
 * A test applied to an object.
 */
public interface Filter
    {
    /**
     * Apply the test to the object.
     *
     * @param o  the object
     *
     * @return true if the object passes
     */
    boolean evaluate(Object o);
    }
