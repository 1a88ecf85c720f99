// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import java.util.EventListener;

/**
 * Receives the changes of an {@link ObservableMap}.
 */
public interface MapListener
        extends EventListener
    {
    /**
     * An entry was inserted.
     *
     * @param evt  the event
     */
    void entryInserted(MapEvent evt);

    /**
     * An entry was updated.
     *
     * @param evt  the event
     */
    void entryUpdated(MapEvent evt);

    /**
     * An entry was deleted.
     *
     * @param evt  the event
     */
    void entryDeleted(MapEvent evt);
    }
