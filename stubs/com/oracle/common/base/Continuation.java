// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.base;

/**
 * The next step of an asynchronous operation.
 *
 * @param <R>  the result type
 */
public interface Continuation<R>
    {
    /**
     * Continue with the given result.
     *
     * @param result  the result
     */
    void proceed(R result);
    }
