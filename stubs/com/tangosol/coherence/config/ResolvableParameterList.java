// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config;

import com.tangosol.config.expression.Parameter;
import com.tangosol.config.expression.ParameterResolver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A list of parameters that resolves them by name.
 */
public class ResolvableParameterList
        implements ParameterResolver
    {
    /**
     * Create an empty list.
     */
    public ResolvableParameterList()
        {
        }

    /**
     * Add a parameter, replacing one of the same name.
     */
    public void add(Parameter parameter)
        {
        f_mapParameters.put(parameter.getName(), parameter);
        }

    @Override
    public Parameter resolve(String sName)
        {
        return f_mapParameters.get(sName);
        }

    // ----- data members ---------------------------------------------------

    private final Map<String, Parameter> f_mapParameters = new ConcurrentHashMap<>();
    }
