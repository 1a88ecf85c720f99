// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.processor;

import com.tangosol.util.InvocableMap;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class PriorityProcessor<K, V, T> implements InvocableMap.EntryProcessor<K, V, T>
    {
    public PriorityProcessor(InvocableMap.EntryProcessor<K, V, T> processor)
        {
        }
    public void setExecutionTimeoutMillis(long cMillis)
        {
        }
    public T process(InvocableMap.Entry<K, V> entry)
        {
        return null;
        }
    }
