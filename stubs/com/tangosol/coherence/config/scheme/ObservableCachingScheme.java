// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.scheme;

import com.tangosol.coherence.config.builder.MapBuilder;
import com.tangosol.config.expression.ParameterResolver;

import java.util.Map;

/**
 * A scheme whose maps get configured listeners; no scheme here has any.
 */
public interface ObservableCachingScheme
    {
    /**
     * Add the configured listeners to a map built by the scheme.
     */
    void establishMapListeners(Map map, ParameterResolver resolver, MapBuilder.Dependencies dependencies);
    }
