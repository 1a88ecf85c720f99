// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config;

/**
 * Maps a cache name, or a name pattern ending in '*', to the caching scheme of a service.
 */
public class CacheMapping
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Create a mapping.
     *
     * @param sCacheNamePattern  the cache name, or a prefix followed by '*'
     * @param sSchemeName        the name of the scheme the caches use
     * @param fFederated         whether the caches are federated
     */
    public CacheMapping(String sCacheNamePattern, String sSchemeName, boolean fFederated)
        {
        f_sCacheNamePattern = sCacheNamePattern;
        f_sSchemeName       = sSchemeName;
        f_fFederated        = fFederated;
        }

    // ----- accessors ------------------------------------------------------

    /**
     * Return the cache name or name pattern.
     */
    public String getCacheNamePattern()
        {
        return f_sCacheNamePattern;
        }

    /**
     * Return the name of the scheme the mapped caches use.
     */
    public String getSchemeName()
        {
        return f_sSchemeName;
        }

    /**
     * Return whether the mapped caches are federated.
     */
    public boolean isFederated()
        {
        return f_fFederated;
        }

    /**
     * Return whether this mapping covers the cache name.
     */
    public boolean isForCacheName(String sCacheName)
        {
        String sPattern = f_sCacheNamePattern;

        return sPattern.endsWith("*")
               ? sCacheName.startsWith(sPattern.substring(0, sPattern.length() - 1))
               : sPattern.equals(sCacheName);
        }

    // ----- data members ---------------------------------------------------

    private final String  f_sCacheNamePattern;

    private final String  f_sSchemeName;

    private final boolean f_fFederated;
    }
