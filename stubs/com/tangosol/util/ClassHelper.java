// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class ClassHelper
    {
    public static Object newInstance(Class clz, Object[] aoParam)
        {
        return null;
        }
    public static Object invoke(Object o, String sMethod, Object[] aoParam)
        {
        return null;
        }
    }
