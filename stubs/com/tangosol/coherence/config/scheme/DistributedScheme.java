// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.scheme;

import com.tangosol.config.ConfigurationException;
import com.tangosol.config.expression.ParameterResolver;
import com.tangosol.net.BackingMapManager;
import com.tangosol.net.ConfigurableCacheFactory;
import com.tangosol.net.ExtensibleConfigurableCacheFactory;

import java.util.Map;

/**
 * The scheme of a partitioned cache service: its scheme and service names and its backing map
 * settings (by default an in-memory {@link LocalScheme}).
 */
public class DistributedScheme
        implements CachingScheme
    {
    /**
     * Create the scheme with the default backing map settings.
     */
    public DistributedScheme()
        {
        f_schemeBackingMap.setInnerScheme(new LocalScheme());
        }

    /**
     * Return the service type.
     */
    public String getServiceType()
        {
        return "DistributedCache";
        }

    /**
     * Create the backing map manager of the service.
     *
     * @param ccf  the cache factory; it must be an ExtensibleConfigurableCacheFactory
     */
    public BackingMapManager realizeBackingMapManager(ConfigurableCacheFactory ccf)
        {
        if (ccf instanceof ExtensibleConfigurableCacheFactory)
            {
            return new ExtensibleConfigurableCacheFactory.Manager((ExtensibleConfigurableCacheFactory) ccf);
            }
        throw new IllegalArgumentException("DistributedScheme requires an ExtensibleConfigurableCacheFactory");
        }

    /**
     * Check the scheme: a service name must be set.
     */
    protected void validate()
        {
        if (m_sServiceName == null || m_sServiceName.isEmpty())
            {
            throw new ConfigurationException("Scheme " + m_sSchemeName + " has no service name",
                                             "Set the service name of the scheme");
            }
        }

    /**
     * Build a map for a cache of this scheme with the inner scheme of the backing map settings.
     */
    @Override
    public Map realizeMap(ParameterResolver resolver, Dependencies dependencies)
        {
        return f_schemeBackingMap.getInnerScheme().realizeMap(resolver, dependencies);
        }

    // ----- accessors ------------------------------------------------------

    /**
     * Return the service name.
     */
    public String getServiceName()
        {
        return m_sServiceName;
        }

    /**
     * Set the service name.
     */
    public void setServiceName(String sServiceName)
        {
        m_sServiceName = sServiceName;
        }

    /**
     * Return the backing map settings.
     */
    public BackingMapScheme getBackingMapScheme()
        {
        return f_schemeBackingMap;
        }

    /**
     * Return the scheme name.
     */
    public String getSchemeName()
        {
        return m_sSchemeName;
        }

    /**
     * Set the scheme name.
     */
    public void setSchemeName(String sSchemeName)
        {
        m_sSchemeName = sSchemeName;
        }

    // ----- data members ---------------------------------------------------

    private final BackingMapScheme f_schemeBackingMap = new BackingMapScheme();

    private String                 m_sServiceName;

    private String                 m_sSchemeName;
    }
