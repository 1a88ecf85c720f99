// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.internal.util;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public enum CoherenceMode
    {
    ;
    public static boolean isSecurityHardeningEnabled()
        {
        return false;
        }
    public static CoherenceMode current()
        {
        return null;
        }
    }
