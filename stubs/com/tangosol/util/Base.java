// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base helpers: exception wrapping, a clock that never goes back, stack traces, log levels.
 */
public class Base
    {
    /**
     * Return the throwable as a RuntimeException, wrapping it if it is not one.
     *
     * @param e  the throwable
     *
     * @return the RuntimeException
     */
    public static RuntimeException ensureRuntimeException(Throwable e)
        {
        return e instanceof RuntimeException ? (RuntimeException) e : new WrapperException(e);
        }

    /**
     * Wrap the throwable in a RuntimeException with the given message.
     *
     * @param e     the throwable
     * @param sMsg  the message
     *
     * @return the RuntimeException
     */
    public static RuntimeException ensureRuntimeException(Throwable e, String sMsg)
        {
        return new RuntimeException(sMsg, e);
        }

    /**
     * Return the wall clock time in milliseconds, never less than a value returned before.
     *
     * @return the safe time
     */
    public static long getSafeTimeMillis()
        {
        long ldtNow = System.currentTimeMillis();
        return s_ldtLast.accumulateAndGet(ldtNow, Math::max);
        }

    /**
     * Return the last value of {@link #getSafeTimeMillis()}, without reading the clock.
     *
     * @return the last safe time
     */
    public static long getLastSafeTimeMillis()
        {
        long ldt = s_ldtLast.get();
        return ldt == 0L ? getSafeTimeMillis() : ldt;
        }

    /**
     * Return the stack trace of the throwable as a String.
     *
     * @param e  the throwable
     *
     * @return the stack trace
     */
    public static String printStackTrace(Throwable e)
        {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
        }

    // ----- constants ------------------------------------------------------

    /**
     * Log levels.
     */
    public static final int LOG_ERR   = 1;
    public static final int LOG_WARN  = 2;
    public static final int LOG_INFO  = 3;
    public static final int LOG_DEBUG = 5;

    /**
     * The last safe time returned.
     */
    private static final AtomicLong s_ldtLast = new AtomicLong();
    }
