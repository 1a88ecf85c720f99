// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.builder;

import com.tangosol.config.expression.ParameterResolver;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.net.ConfigurableCacheFactory;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface MapBuilder
    {
    public default Map realizeMap(ParameterResolver resolver, MapBuilder.Dependencies dependencies)
        {
        return null;
        }
    public static class Dependencies
        {
        public Dependencies(ConfigurableCacheFactory ccf, BackingMapManagerContext ctx, ClassLoader loader, String sCacheName, String sServiceType)
            {
            }
        public void setBlind(boolean fBlind)
            {
            }
        }
    }
