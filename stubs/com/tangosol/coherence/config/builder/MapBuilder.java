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
     * What a map is built for: factory, service context, class loader, cache and service type.
     */
    class Dependencies
        {
        /**
         * Create the dependencies.
         */
        public Dependencies(ConfigurableCacheFactory ccf, BackingMapManagerContext ctx, ClassLoader loader,
                            String sCacheName, String sServiceType)
            {
            f_ccf          = ccf;
            f_ctx          = ctx;
            f_loader       = loader;
            f_sCacheName   = sCacheName;
            f_sServiceType = sServiceType;
            }

        /**
         * Return the cache factory.
         */
        public ConfigurableCacheFactory getConfigurableCacheFactory()
            {
            return f_ccf;
            }

        /**
         * Return the context of the service's backing map manager.
         */
        public BackingMapManagerContext getBackingMapManagerContext()
            {
            return f_ctx;
            }

        /**
         * Return the class loader.
         */
        public ClassLoader getClassLoader()
            {
            return f_loader;
            }

        /**
         * Return the cache name.
         */
        public String getCacheName()
            {
            return f_sCacheName;
            }

        /**
         * Return the service type.
         */
        public String getServiceType()
            {
            return f_sServiceType;
            }

        /**
         * Return whether the map is blind (a put need not return the old value).
         */
        public boolean isBlind()
            {
            return m_fBlind;
            }

        /**
         * Set whether the map is blind.
         */
        public void setBlind(boolean fBlind)
            {
            m_fBlind = fBlind;
            }

        // ----- data members -----------------------------------------------

        private final ConfigurableCacheFactory f_ccf;

        private final BackingMapManagerContext f_ctx;

        private final ClassLoader              f_loader;

        private final String                   f_sCacheName;

        private final String                   f_sServiceType;

        private boolean                        m_fBlind;
        }
    }
