// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.unit;

/**
 * A count of units, given either as a plain count ("1000") or as a memory size ("10M", "1GB"),
 * binary multiples of bytes.
 */
public class Units
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Parse the units string.
     *
     * @param sUnits  a count or a memory size such as "10M"
     */
    public Units(String sUnits)
        {
        String s = sUnits.trim().toUpperCase();

        if (s.endsWith("B"))
            {
            s = s.substring(0, s.length() - 1);
            }

        int  of      = "KMGT".indexOf(s.isEmpty() ? ' ' : s.charAt(s.length() - 1));
        long cFactor = 1L;

        if (of >= 0)
            {
            cFactor = 1L << (10 * (of + 1));
            s       = s.substring(0, s.length() - 1);
            }

        f_cUnits = Long.parseLong(s.trim()) * cFactor;
        }

    // ----- accessors ------------------------------------------------------

    /**
     * Return the number of units (bytes for a memory size).
     */
    public long getUnitCount()
        {
        return f_cUnits;
        }

    // ----- data members ---------------------------------------------------

    /**
     * The number of units.
     */
    private final long f_cUnits;
    }
