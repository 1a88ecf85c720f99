// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class Base
    {
    public static RuntimeException ensureRuntimeException(Throwable e)
        {
        return null;
        }
    public static RuntimeException ensureRuntimeException(Throwable e, String sMsg)
        {
        return null;
        }
    public static long getSafeTimeMillis()
        {
        return 0L;
        }
    public static long getLastSafeTimeMillis()
        {
        return 0L;
        }
    public static String printStackTrace(Throwable e)
        {
        return null;
        }
    public static final int LOG_ERR = 0;
    public static final int LOG_WARN = 0;
    public static final int LOG_INFO = 0;
    public static final int LOG_DEBUG = 0;
    }
