// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import com.tangosol.net.BackingMapContext;
import com.tangosol.net.BackingMapManagerContext;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface BinaryEntry<K, V> extends InvocableMap.Entry<K, V>
    {
    public default Binary getBinaryKey()
        {
        return null;
        }
    public default Binary getBinaryValue()
        {
        return null;
        }
    public default BackingMapManagerContext getContext()
        {
        return null;
        }
    public default BackingMapContext getBackingMapContext()
        {
        return null;
        }
    public default long getExpiry()
        {
        return 0L;
        }
    public default void expire(long cMillis)
        {
        }
    public default boolean isValueLoaded()
        {
        return false;
        }
    public default boolean isSynthetic()
        {
        return false;
        }
    public default boolean isPresent()
        {
        return false;
        }
    public default void remove(boolean fSynthetic)
        {
        }
    public default void updateBinaryValue(Binary binValue)
        {
        }
    }
