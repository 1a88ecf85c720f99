// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import java.util.Map;

/**
 * A map that tells its listeners about every change.
 */
public interface ObservableMap
        extends Map
    {
    /**
     * Add a listener for all changes.
     *
     * @param listener  the listener
     */
    void addMapListener(MapListener listener);
    }
