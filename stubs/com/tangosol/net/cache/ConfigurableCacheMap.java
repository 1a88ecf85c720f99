// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.cache;

import java.util.Map;

/**
 * A cache map with a size limit in units.
 */
public interface ConfigurableCacheMap
        extends Map
    {
    /**
     * @return the units the entries take
     */
    int getUnits();

    /**
     * @return the limit at which entries are evicted
     */
    int getHighUnits();

    /**
     * @return the size eviction brings the map down to
     */
    int getLowUnits();

    /**
     * @return the factor the unit counts are scaled by
     */
    int getUnitFactor();
    }
