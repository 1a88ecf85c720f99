// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.base;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class Blocking
    {
    public static void sleep(long cMillis) throws InterruptedException
        {
        }
    public static void wait(Object oMonitor) throws InterruptedException
        {
        }
    public static void wait(Object oMonitor, long cMillis) throws InterruptedException
        {
        }
    }
