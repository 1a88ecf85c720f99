// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface InvocableMap
    {
    public static interface Entry<K, V> extends Map.Entry<K, V>
        {
        public default K getKey()
            {
            return null;
            }
        public default V getValue()
            {
            return null;
            }
        public default V setValue(V value)
            {
            return null;
            }
        }
    public static interface EntryAggregator
        {
        }
    public static interface EntryProcessor<K, V, R>
        {
        R process(InvocableMap.Entry<K, V> entry);
        public default Map<K, R> processAll(Set<? extends InvocableMap.Entry<K, V>> setEntries)
            {
            return null;
            }
        }
    }
