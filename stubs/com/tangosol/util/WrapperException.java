// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

/**
 * A RuntimeException that carries a checked exception as its cause.
 */
public class WrapperException
        extends RuntimeException
    {
    /**
     * Wrap the given throwable.
     *
     * @param t  the cause
     */
    public WrapperException(Throwable t)
        {
        super(t);
        }
    }
