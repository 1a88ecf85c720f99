// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.config.expression;

/**
 * Resolves parameters from the system properties.
 */
public class SystemPropertyParameterResolver
        implements ParameterResolver
    {
    }
