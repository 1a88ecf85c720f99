// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.config.expression;

/**
 * Resolves parameters by name.
 */
public interface ParameterResolver
    {
    /**
     * Return the named parameter, or null when it is not known.
     */
    Parameter resolve(String sName);
    }
