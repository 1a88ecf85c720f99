// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.base;

import com.tangosol.net.CacheFactory;
import com.tangosol.util.Base;

/**
 * Logs through {@link CacheFactory#log(String, int)}: 1 error, 2 warning, 3 info, up to 9 the finest.
 */
public class Logger
    {
    /**
     * Log a warning.
     *
     * @param sMsg  the message
     */
    public static void warn(String sMsg)
        {
        CacheFactory.log(sMsg, Base.LOG_WARN);
        }

    /**
     * Log a warning with a stack trace.
     *
     * @param sMsg  the message
     * @param t     the throwable
     */
    public static void warn(String sMsg, Throwable t)
        {
        CacheFactory.log(sMsg + "\n" + Base.printStackTrace(t), Base.LOG_WARN);
        }

    /**
     * Log an error.
     *
     * @param sMsg  the message
     */
    public static void err(String sMsg)
        {
        CacheFactory.log(sMsg, Base.LOG_ERR);
        }

    /**
     * Log an informational message.
     *
     * @param sMsg  the message
     */
    public static void info(String sMsg)
        {
        CacheFactory.log(sMsg, Base.LOG_INFO);
        }

    /**
     * Log at the finest level with a stack trace.
     *
     * @param sMsg  the message
     * @param t     the throwable
     */
    public static void finest(String sMsg, Throwable t)
        {
        CacheFactory.log(sMsg + "\n" + Base.printStackTrace(t), FINEST);
        }

    /**
     * Return true if messages of the level are logged.
     *
     * @param nLevel  the level
     *
     * @return true if logged
     */
    public static boolean isEnabled(int nLevel)
        {
        return CacheFactory.isLogEnabled(nLevel);
        }

    // ----- constants ------------------------------------------------------

    /**
     * The level of {@link #finest} messages.
     */
    private static final int FINEST = 7;
    }
