// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.scheme;

import com.tangosol.config.expression.ParameterResolver;

/**
 * The backing map settings of a partitioned service: the inner scheme that builds the maps. The
 * partitioned and federate-apply-synthetic flags are not configurable here.
 */
public class BackingMapScheme
    {
    /**
     * Return the inner scheme.
     */
    public CachingScheme getInnerScheme()
        {
        return m_schemeInner;
        }

    /**
     * Set the inner scheme.
     */
    public void setInnerScheme(CachingScheme scheme)
        {
        m_schemeInner = scheme;
        }

    /**
     * Return whether the backing maps are partitioned: the default, as it is never configured.
     */
    public boolean isPartitioned(ParameterResolver resolver, boolean fDefault)
        {
        return fDefault;
        }

    /**
     * Return whether synthetic changes are federated: false, as it is never configured.
     */
    public boolean isFederateApplySynthetic(ParameterResolver resolver)
        {
        return false;
        }

    // ----- data members ---------------------------------------------------

    private CachingScheme m_schemeInner;
    }
