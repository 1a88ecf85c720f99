// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.scheme;

import com.tangosol.coherence.config.builder.UnitCalculatorBuilder;

/**
 * The RAM journal scheme, the default inner scheme of the federation's internal caches.
 */
public class RamJournalScheme
        extends AbstractJournalScheme
    {
    /**
     * Return how the maps count units (null when not set).
     */
    public UnitCalculatorBuilder getUnitCalculatorBuilder()
        {
        return m_bldrUnitCalculator;
        }

    /**
     * Set how the maps count units.
     */
    public void setUnitCalculatorBuilder(UnitCalculatorBuilder bldr)
        {
        m_bldrUnitCalculator = bldr;
        }
    }
