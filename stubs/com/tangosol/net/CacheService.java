// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface CacheService extends Service
    {
    public default BackingMapManager getBackingMapManager()
        {
        return null;
        }
    public default void setBackingMapManager(BackingMapManager manager)
        {
        }
    public default NamedCache ensureCache(String sName, ClassLoader loader)
        {
        return null;
        }
    public default void releaseCache(NamedCache cache)
        {
        }
    public default void destroyCache(NamedCache cache)
        {
        }
    public default Enumeration getCacheNames()
        {
        return null;
        }
    }
