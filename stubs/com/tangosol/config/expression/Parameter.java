// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.config.expression;

/**
 * A named value handed to a resolver; nothing here reads it back.
 */
public class Parameter
    {
    /**
     * Create a parameter.
     */
    public Parameter(String sName, Object oValue)
        {
        }
    }
