// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config;

import com.tangosol.config.expression.Parameter;
import com.tangosol.config.expression.ParameterResolver;

/**
 * A list of parameters for the builders of interceptors and maps; the stand-in builders resolve
 * none, so the list keeps none.
 */
public class ResolvableParameterList
        implements ParameterResolver
    {
    /**
     * Add a parameter.
     */
    public void add(Parameter parameter)
        {
        }
    }
