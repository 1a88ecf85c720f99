// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import com.oracle.common.base.Blocking;
import com.oracle.common.base.Logger;

import java.util.PriorityQueue;

/**
 * A thread that runs queued tasks one at a time: immediate ones in the order given, timed ones
 * when due, periodic ones again each interval after they end. Tasks queued before
 * {@link #start()} run once started; tasks queued while stopped are dropped.
 */
public class TaskDaemon
    {
    /**
     * Construct a TaskDaemon.
     *
     * @param sName  the thread name
     */
    public TaskDaemon(String sName)
        {
        f_sName = sName;
        }

    /**
     * Start the thread, unless it is running.
     */
    public synchronized void start()
        {
        if (m_thread == null)
            {
            m_fStopped = false;
            m_fFlush   = false;

            Thread thread = m_thread = new Thread(this::runTasks, f_sName);
            thread.setDaemon(true);
            thread.start();
            }
        }

    /**
     * Stop the thread.
     *
     * @param fFlush  true to run the tasks already due before the thread ends, false to drop them
     */
    public synchronized void stop(boolean fFlush)
        {
        m_thread   = null;
        m_fStopped = true;
        m_fFlush   = fFlush;
        if (!fFlush)
            {
            f_queue.clear();
            }
        notifyAll();
        }

    /**
     * Run the task as soon as the tasks queued before it have run.
     *
     * @param task  the task
     */
    public void executeTask(Runnable task)
        {
        schedule(task, Base.getSafeTimeMillis(), 0L);
        }

    /**
     * Run the task now and then again each interval after it ends.
     *
     * @param task       the task
     * @param cInterval  the interval in milliseconds
     */
    public void executePeriodicTask(Runnable task, long cInterval)
        {
        schedule(task, Base.getSafeTimeMillis(), cInterval);
        }

    /**
     * Run the task once the safe time reaches the given time.
     *
     * @param task     the task
     * @param ldtWhen  the safe time to run it at
     */
    public void scheduleTask(Runnable task, long ldtWhen)
        {
        schedule(task, ldtWhen, 0L);
        }

    // ----- internal -------------------------------------------------------

    /**
     * Queue a task.
     *
     * @param task       the task
     * @param ldtWhen    when it is due
     * @param cInterval  the period, or 0 to run once
     */
    protected synchronized void schedule(Runnable task, long ldtWhen, long cInterval)
        {
        if (!m_fStopped)
            {
            f_queue.add(new Task(task, ldtWhen, cInterval, m_nSeq++));
            notifyAll();
            }
        }

    /**
     * The loop of the thread: it ends once another thread (or none) is the daemon's thread.
     */
    protected void runTasks()
        {
        Thread thread = Thread.currentThread();
        while (true)
            {
            Task task;
            synchronized (this)
                {
                while (true)
                    {
                    long    ldtNow = Base.getSafeTimeMillis();
                    Task    head   = f_queue.peek();
                    boolean fDue   = head != null && head.f_ldtDue <= ldtNow;
                    if (m_thread != thread && !(m_fFlush && fDue))
                        {
                        return;
                        }
                    if (fDue)
                        {
                        task = f_queue.poll();
                        break;
                        }
                    try
                        {
                        Blocking.wait(this, head == null ? 0L : head.f_ldtDue - ldtNow);
                        }
                    catch (InterruptedException e)
                        {
                        return;
                        }
                    }
                }

            try
                {
                task.f_task.run();
                }
            catch (Throwable e)
                {
                Logger.err("Task failed on " + f_sName + ": " + Base.printStackTrace(e));
                }

            if (task.f_cInterval > 0L)
                {
                schedule(task.f_task, Base.getSafeTimeMillis() + task.f_cInterval, task.f_cInterval);
                }
            }
        }

    // ----- inner class: Task ----------------------------------------------

    /**
     * A queued task, ordered by due time and then by the order it was queued in.
     */
    protected static class Task
            implements Comparable<Task>
        {
        protected Task(Runnable task, long ldtDue, long cInterval, long nSeq)
            {
            f_task      = task;
            f_ldtDue    = ldtDue;
            f_cInterval = cInterval;
            f_nSeq      = nSeq;
            }

        @Override
        public int compareTo(Task that)
            {
            int n = Long.compare(f_ldtDue, that.f_ldtDue);
            return n == 0 ? Long.compare(f_nSeq, that.f_nSeq) : n;
            }

        protected final Runnable f_task;
        protected final long     f_ldtDue;
        protected final long     f_cInterval;
        protected final long     f_nSeq;
        }

    // ----- data members ---------------------------------------------------

    private final String f_sName;

    /**
     * The queued tasks.
     */
    private final PriorityQueue<Task> f_queue = new PriorityQueue<>();

    /**
     * The thread running the tasks, null when not started or stopped.
     */
    private Thread m_thread;

    /**
     * True from stop() until start(): new tasks are dropped.
     */
    private boolean m_fStopped;

    /**
     * True if the last stop() asked for the due tasks to run.
     */
    private boolean m_fFlush;

    /**
     * The sequence number of the next task.
     */
    private long m_nSeq;
    }
