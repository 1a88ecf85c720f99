// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config;

/**
 * Settings read from system properties, with defaults.
 */
public class Config
    {
    /**
     * Return the boolean system property, or the default when it is not set.
     */
    public static boolean getBoolean(String sName, boolean fDefault)
        {
        String s = System.getProperty(sName);

        return s == null ? fDefault : Boolean.parseBoolean(s.trim());
        }

    /**
     * Return the integer system property, or the default when it is not set or not a number.
     */
    public static int getInteger(String sName, int nDefault)
        {
        return Integer.getInteger(sName, nDefault);
        }
    }
