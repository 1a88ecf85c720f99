// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.config;

/**
 * A configuration problem, with advice on how to mend it.
 */
public class ConfigurationException
        extends RuntimeException
    {
    /**
     * Create the exception.
     *
     * @param sProblem  what is wrong
     * @param sAdvice   how to mend it
     */
    public ConfigurationException(String sProblem, String sAdvice)
        {
        super("Configuration Exception\n"
              + "-----------------------\n"
              + "Problem   : " + sProblem + "\n"
              + "Advice    : " + sAdvice);
        }
    }
