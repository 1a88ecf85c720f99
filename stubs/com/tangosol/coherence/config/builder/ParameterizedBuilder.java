// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.builder;

import com.tangosol.coherence.config.ParameterList;
import com.tangosol.config.expression.ParameterResolver;

/**
 * Builds an object from configuration.
 *
 * @param <T>  the type of the object built
 */
public interface ParameterizedBuilder<T>
    {
    /**
     * Build the object.
     *
     * @param resolver        the resolver of parameters (may be null)
     * @param loader          the class loader to use (may be null)
     * @param listParameters  explicit parameters (may be null)
     */
    T realize(ParameterResolver resolver, ClassLoader loader, ParameterList listParameters);
    }
