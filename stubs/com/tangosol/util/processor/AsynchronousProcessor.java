// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.processor;

import com.tangosol.util.InvocableMap;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class AsynchronousProcessor implements InvocableMap.EntryProcessor, Future
    {
    public AsynchronousProcessor(InvocableMap.EntryProcessor processor, int iUnitOrderId)
        {
        }
    public void onComplete()
        {
        }
    public boolean isCompletedExceptionally()
        {
        return false;
        }
    public Object getResult()
        {
        return null;
        }
    public Throwable getException()
        {
        return null;
        }
    public Object get() throws InterruptedException, ExecutionException
        {
        return null;
        }
    public Object get(long cTimeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
        {
        return null;
        }
    public boolean cancel(boolean fInterrupt)
        {
        return false;
        }
    public boolean isCancelled()
        {
        return false;
        }
    public boolean isDone()
        {
        return false;
        }
    public Object process(InvocableMap.Entry entry)
        {
        return null;
        }
    }
