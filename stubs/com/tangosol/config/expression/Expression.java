// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.config.expression;

/**
 * A configuration value evaluated against a parameter resolver.
 *
 * @param <T>  the type of the value
 */
public interface Expression<T>
    {
    /**
     * Evaluate the expression.
     *
     * @param resolver  the resolver of any parameters (may be null)
     */
    T evaluate(ParameterResolver resolver);
    }
