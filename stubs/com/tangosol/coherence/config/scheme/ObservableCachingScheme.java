// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.scheme;

import com.tangosol.coherence.config.builder.MapBuilder;
import com.tangosol.config.expression.ParameterResolver;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface ObservableCachingScheme
    {
    public default void establishMapListeners(Map map, ParameterResolver resolver, MapBuilder.Dependencies dependencies)
        {
        }
    }
