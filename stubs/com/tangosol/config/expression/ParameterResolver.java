// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.config.expression;

/**
 * Resolves the parameters of configuration expressions; the stand-in expressions need none.
 */
public interface ParameterResolver
    {
    }
