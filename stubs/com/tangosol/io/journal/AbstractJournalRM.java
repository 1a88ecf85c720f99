// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.journal;

/**
 * A journal resource manager; here it only carries the largest value size it accepts.
 */
public abstract class AbstractJournalRM
    {
    /**
     * Create the resource manager.
     *
     * @param cbMaxValue  the largest value size, in bytes
     */
    protected AbstractJournalRM(int cbMaxValue)
        {
        f_cbMaxValue = cbMaxValue;
        }

    /**
     * Return the largest value size, in bytes.
     */
    public int getMaxValueSize()
        {
        return f_cbMaxValue;
        }

    // ----- data members ---------------------------------------------------

    private final int f_cbMaxValue;
    }
