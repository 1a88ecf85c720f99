// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.cache;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class BinaryMemoryCalculator
    {
    public static final BinaryMemoryCalculator INSTANCE = null;
    public int sizeOf(Object o)
        {
        return 0;
        }
    }
