// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class CacheMappingRegistry
    {
    public CacheMapping findCacheMapping(String sCacheName)
        {
        return null;
        }
    }
