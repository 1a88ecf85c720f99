// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.tangosol.util.Base;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class CacheFactory extends Base
    {
    public static void log(String sMsg, int nLevel)
        {
        }
    public static void log(String sMsg)
        {
        }
    public static void log(Throwable e)
        {
        }
    public static boolean isLogEnabled(int nLevel)
        {
        return false;
        }
    public static Cluster getCluster()
        {
        return null;
        }
    }
