// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.internal;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class BridgeObjectInputFilter
    {
    public static boolean isRuntimeExceptionTypeSupported(Class<?> clz)
        {
        return false;
        }
    public static boolean isRuntimeExceptionGraphTypeSupported(Class<?> clz)
        {
        return false;
        }
    public static boolean isExceptionArrayLengthSupported(int cLength)
        {
        return false;
        }
    public static ObjectInputFilter runtimeException()
        {
        return null;
        }
    }
