// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.internal.util;

import java.util.Locale;

/**
 * The mode the process runs in, from the system property "grid.mode" ("dev" by default,
 * or "prod"); security hardening is on in the production mode.
 */
public enum CoherenceMode
    {
    DEV, PROD;

    /**
     * Return whether security hardening is enabled.
     */
    public static boolean isSecurityHardeningEnabled()
        {
        return current() == PROD;
        }

    /**
     * Return the current mode.
     */
    public static CoherenceMode current()
        {
        return valueOf(System.getProperty("grid.mode", "dev").trim().toUpperCase(Locale.ROOT));
        }
    }
