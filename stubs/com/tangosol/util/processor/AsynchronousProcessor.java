// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.processor;

import com.tangosol.util.InvocableMap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs another processor without the caller waiting for it: the service runs
 * {@link #getProcessor()}, reports each result to {@link #onResult}, a failure to
 * {@link #onException}, and then calls {@link #onComplete()} once. Run directly through
 * {@link #process} or {@link #processAll} it does the same itself, synchronously. Callers wait
 * for completion as on a Future.
 */
public class AsynchronousProcessor
        implements InvocableMap.EntryProcessor, Future
    {
    /**
     * Construct an AsynchronousProcessor.
     *
     * @param processor     the processor to run
     * @param iUnitOrderId  the ordering unit; the service runs all of them in order on one thread
     */
    public AsynchronousProcessor(InvocableMap.EntryProcessor processor, int iUnitOrderId)
        {
        f_processor = processor;
        }

    /**
     * Return the wrapped processor.
     *
     * @return the processor
     */
    public InvocableMap.EntryProcessor getProcessor()
        {
        return f_processor;
        }

    /**
     * Called with the result of one entry.
     *
     * @param entry  the key and the result
     */
    public void onResult(Map.Entry entry)
        {
        f_mapResult.put(entry.getKey(), entry.getValue());
        }

    /**
     * Called when the processing failed.
     *
     * @param eReason  the failure
     */
    public void onException(Throwable eReason)
        {
        if (m_exception == null)
            {
            m_exception = eReason;
            }
        }

    /**
     * Called once the processing ended; releases the waiting callers.
     */
    public void onComplete()
        {
        f_latchDone.countDown();
        }

    /**
     * Return true if the processing failed.
     *
     * @return true if an exception was reported
     */
    public boolean isCompletedExceptionally()
        {
        return m_exception != null;
        }

    /**
     * Return the results reported, by key.
     *
     * @return the results
     */
    public Object getResult()
        {
        return f_mapResult;
        }

    /**
     * Return the failure, or null.
     *
     * @return the exception
     */
    public Throwable getException()
        {
        return m_exception;
        }

    // ----- Future interface -----------------------------------------------

    @Override
    public Object get()
            throws InterruptedException, ExecutionException
        {
        f_latchDone.await();
        return report();
        }

    @Override
    public Object get(long cTimeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException
        {
        if (!f_latchDone.await(cTimeout, unit))
            {
            throw new TimeoutException();
            }
        return report();
        }

    /**
     * Return false: a submitted processor cannot be cancelled.
     */
    @Override
    public boolean cancel(boolean fInterrupt)
        {
        return false;
        }

    @Override
    public boolean isCancelled()
        {
        return false;
        }

    @Override
    public boolean isDone()
        {
        return f_latchDone.getCount() == 0;
        }

    // ----- EntryProcessor interface ---------------------------------------

    @Override
    public Object process(InvocableMap.Entry entry)
        {
        return processAll(Collections.singleton(entry)).get(entry.getKey());
        }

    @Override
    public Map processAll(Set setEntries)
        {
        Map mapResult = Collections.emptyMap();
        try
            {
            mapResult = f_processor.processAll(setEntries);
            for (Object oEntry : mapResult.entrySet())
                {
                onResult((Map.Entry) oEntry);
                }
            }
        catch (RuntimeException e)
            {
            onException(e);
            }
        onComplete();
        return mapResult;
        }

    // ----- internal -------------------------------------------------------

    /**
     * Return the result of a completed processing, or throw its failure.
     */
    protected Object report()
            throws ExecutionException
        {
        if (m_exception != null)
            {
            throw new ExecutionException(m_exception);
            }
        return f_mapResult;
        }

    // ----- data members ---------------------------------------------------

    private final InvocableMap.EntryProcessor f_processor;

    /**
     * Opened by onComplete.
     */
    private final CountDownLatch f_latchDone = new CountDownLatch(1);

    private final Map          f_mapResult = Collections.synchronizedMap(new LinkedHashMap());
    private volatile Throwable m_exception;
    }
