// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.tangosol.util.InvocableMap;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface BackingMapContext
    {
    public default String getCacheName()
        {
        return null;
        }
    public default BackingMapManagerContext getManagerContext()
        {
        return null;
        }
    public default InvocableMap.Entry getBackingMapEntry(Object oKey)
        {
        return null;
        }
    }
