package com.tangosol.internal.federation.util;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class StreamingPercentiles
    {
    public StreamingPercentiles(long lLow, long lHigh)
        {
        }
    public void incrementCount(long lValue)
        {
        }
    public void reset()
        {
        }
    public long getPercentileUpperbound(int nPercentile)
        {
        return 0L;
        }
    }
