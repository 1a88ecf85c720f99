// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

/**
 * A named thread that runs {@link #run()}, which polls {@link #isStopping()} to end; once asked
 * to stop, it can be started again on a new thread.
 */
public abstract class Daemon
        implements Runnable
    {
    /**
     * Construct a Daemon.
     *
     * @param sName  the thread name
     */
    public Daemon(String sName)
        {
        f_sName = sName;
        }

    /**
     * The work of the thread; it returns once {@link #isStopping()} is true.
     */
    public abstract void run();

    /**
     * Start the thread, unless it is running and not asked to stop.
     */
    public synchronized void start()
        {
        if (!m_fStarted || m_fStopping)
            {
            m_fStarted  = true;
            m_fStopping = false;

            Thread thread = new Thread(this, f_sName);
            thread.setDaemon(true);
            thread.start();
            }
        }

    /**
     * Ask the thread to stop; a no-op if never started.
     */
    public void stop()
        {
        m_fStopping = true;
        }

    /**
     * Return true once {@link #stop()} was called.
     *
     * @return true if stopping
     */
    public boolean isStopping()
        {
        return m_fStopping;
        }

    // ----- data members ---------------------------------------------------

    private final String f_sName;

    private boolean m_fStarted;

    private volatile boolean m_fStopping;
    }
