// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.processor;

import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class ConditionalPut<K, V> implements InvocableMap.EntryProcessor<K, V, V>
    {
    public ConditionalPut(Filter filter, V value, boolean fReturn)
        {
        }
    public V process(InvocableMap.Entry<K, V> entry)
        {
        return null;
        }
    }
