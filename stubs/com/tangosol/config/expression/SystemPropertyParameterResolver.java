// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.config.expression;

/**
 * Resolves parameters from the system properties.
 */
public class SystemPropertyParameterResolver
        implements ParameterResolver
    {
    /**
     * Create the resolver.
     */
    public SystemPropertyParameterResolver()
        {
        }

    @Override
    public Parameter resolve(String sName)
        {
        String sValue = System.getProperty(sName);

        return sValue == null ? null : new Parameter(sName, sValue);
        }
    }
