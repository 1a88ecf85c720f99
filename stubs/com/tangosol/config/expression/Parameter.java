// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.config.expression;

/**
 * A named value.
 */
public class Parameter
    {
    /**
     * Create a parameter.
     */
    public Parameter(String sName, Object oValue)
        {
        f_sName  = sName;
        f_oValue = oValue;
        }

    /**
     * Return the name.
     */
    public String getName()
        {
        return f_sName;
        }

    /**
     * Return the value.
     */
    public Object getValue()
        {
        return f_oValue;
        }

    // ----- data members ---------------------------------------------------

    private final String f_sName;

    private final Object f_oValue;
    }
