// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events.internal;

import com.tangosol.config.expression.ParameterResolver;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface InterceptorManager
    {
    public default void registerEventInterceptors(List<?> listBuilders, ParameterResolver resolver)
        {
        }
    }
