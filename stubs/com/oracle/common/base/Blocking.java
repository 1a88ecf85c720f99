// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.base;

/**
 * Blocking calls that behave like Thread.sleep and Object.wait.
 */
public class Blocking
    {
    /**
     * Sleep like {@link Thread#sleep(long)}.
     *
     * @param cMillis  the time to sleep
     */
    public static void sleep(long cMillis)
            throws InterruptedException
        {
        Thread.sleep(cMillis);
        }

    /**
     * Wait on the monitor, which the caller holds, like {@link Object#wait()}.
     *
     * @param oMonitor  the monitor
     */
    public static void wait(Object oMonitor)
            throws InterruptedException
        {
        oMonitor.wait();
        }

    /**
     * Wait on the monitor like {@link Object#wait(long)}; zero waits forever.
     *
     * @param oMonitor  the monitor
     * @param cMillis   the longest wait
     */
    public static void wait(Object oMonitor, long cMillis)
            throws InterruptedException
        {
        oMonitor.wait(cMillis);
        }
    }
