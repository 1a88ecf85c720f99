// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import java.util.Map;

/**
 * Static helpers of guarding.
 */
public class GuardSupport
    {
    /**
     * Record a heartbeat for the calling thread's guard context; no stand-in thread carries one.
     *
     * @param cMillis  the time allowed until the next heartbeat
     */
    public static void heartbeat(long cMillis)
        {
        }

    /**
     * Log the stack traces of all threads.
     */
    public static void logStackTraces()
        {
        StringBuilder sb = new StringBuilder("Full thread dump:");
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
            {
            sb.append("\n\"").append(entry.getKey().getName()).append("\" ").append(entry.getKey().getState());
            for (StackTraceElement frame : entry.getValue())
                {
                sb.append("\n    at ").append(frame);
                }
            }
        CacheFactory.log(sb.toString(), CacheFactory.LOG_WARN);
        }
    }
