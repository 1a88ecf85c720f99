// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config;

import com.tangosol.config.expression.Parameter;
import com.tangosol.config.expression.ParameterResolver;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class ResolvableParameterList implements ParameterResolver
    {
    public ResolvableParameterList()
        {
        }
    public void add(Parameter parameter)
        {
        }
    }
