// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.cache;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface ConfigurableCacheMap extends Map
    {
    public default int getUnits()
        {
        return 0;
        }
    public default int getHighUnits()
        {
        return 0;
        }
    public default int getLowUnits()
        {
        return 0;
        }
    public default int getUnitFactor()
        {
        return 0;
        }
    }
