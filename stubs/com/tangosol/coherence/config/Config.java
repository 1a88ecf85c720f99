// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class Config
    {
    public static boolean getBoolean(String sName, boolean fDefault)
        {
        return false;
        }
    public static int getInteger(String sName, int nDefault)
        {
        return 0;
        }
    }
