// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.builder;

import com.tangosol.config.expression.ParameterResolver;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.net.ConfigurableCacheFactory;

import java.util.Map;

/**
 * Builds the map of a cache.
 */
public interface MapBuilder
    {
    /**
     * Build the map.
     *
     * @param resolver      the resolver of parameters
     * @param dependencies  what the map is built for
     */
    Map realizeMap(ParameterResolver resolver, MapBuilder.Dependencies dependencies);

    // ----- inner class: Dependencies --------------------------------------

    /**
     * What a map is built for: factory, service context, class loader, cache and service type. The
     * stand-in schemes build the same maps whatever it holds, so it keeps nothing.
     */
    class Dependencies
        {
        /**
         * Create the dependencies.
         */
        public Dependencies(ConfigurableCacheFactory ccf, BackingMapManagerContext ctx, ClassLoader loader,
                            String sCacheName, String sServiceType)
            {
            }

        /**
         * Set whether the map is blind (a put need not return the old value); the stand-in maps
         * always return it.
         */
        public void setBlind(boolean fBlind)
            {
            }
        }
    }
