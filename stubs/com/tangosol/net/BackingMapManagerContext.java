// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.oracle.common.base.Converter;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface BackingMapManagerContext
    {
    public default CacheService getCacheService()
        {
        return null;
        }
    public default BackingMapManager getManager()
        {
        return null;
        }
    public default ClassLoader getClassLoader()
        {
        return null;
        }
    public default int getKeyPartition(Object oKey)
        {
        return 0;
        }
    public default BackingMapContext getBackingMapContext(String sCacheName)
        {
        return null;
        }
    public default com.tangosol.util.Converter getKeyToInternalConverter()
        {
        return null;
        }
    public default com.tangosol.util.Converter getValueToInternalConverter()
        {
        return null;
        }
    public default com.tangosol.util.Converter getValueFromInternalConverter()
        {
        return null;
        }
    }
