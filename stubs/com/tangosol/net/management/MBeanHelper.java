// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.management;

import com.tangosol.net.CacheService;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class MBeanHelper
    {
    public static void registerCacheMBean(CacheService service, String sCacheName, String sTier, Map map)
        {
        }
    }
