// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.base;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class Logger
    {
    public static void warn(String sMsg)
        {
        }
    public static void warn(String sMsg, Throwable t)
        {
        }
    public static void err(String sMsg)
        {
        }
    public static void info(String sMsg)
        {
        }
    public static void finest(String sMsg, Throwable t)
        {
        }
    public static boolean isEnabled(int nLevel)
        {
        return false;
        }
    }
