// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

/**
 * Helpers to fold values into a running hash.
 */
public class HashHelper
    {
    /**
     * @return nHash combined with the hash of l
     */
    public static int hash(long l, int nHash)
        {
        return 31 * nHash + Long.hashCode(l);
        }

    /**
     * @return nHash combined with the hash of o (0 for null)
     */
    public static int hash(Object o, int nHash)
        {
        return 31 * nHash + (o == null ? 0 : o.hashCode());
        }
    }
