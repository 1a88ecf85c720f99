// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.scheme;

import com.tangosol.config.expression.ParameterResolver;

import java.util.Map;

/**
 * A read-write backing map scheme; no cache store exists here, so its map is the one its
 * internal scheme builds.
 */
public class ReadWriteBackingMapScheme
        implements CachingScheme
    {
    /**
     * Return the scheme of the map that holds the entries.
     */
    public CachingScheme getInternalScheme()
        {
        return f_schemeInternal;
        }

    @Override
    public Map realizeMap(ParameterResolver resolver, Dependencies dependencies)
        {
        return f_schemeInternal.realizeMap(resolver, dependencies);
        }

    // ----- data members ---------------------------------------------------

    private final CachingScheme f_schemeInternal = new LocalScheme();
    }
