// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import java.util.EventObject;

/**
 * A change to one entry of an {@link ObservableMap}.
 */
public class MapEvent
        extends EventObject
    {
    /**
     * Construct a MapEvent.
     *
     * @param map        the map that changed
     * @param nId        one of {@link #ENTRY_INSERTED}, {@link #ENTRY_UPDATED}, {@link #ENTRY_DELETED}
     * @param oKey       the key
     * @param oValueOld  the old value, null on insert
     * @param oValueNew  the new value, null on delete
     */
    public MapEvent(ObservableMap map, int nId, Object oKey, Object oValueOld, Object oValueNew)
        {
        super(map);
        f_nId       = nId;
        f_oKey      = oKey;
        f_oValueOld = oValueOld;
        f_oValueNew = oValueNew;
        }

    /**
     * Return the key.
     *
     * @return the key
     */
    public Object getKey()
        {
        return f_oKey;
        }

    /**
     * Return the new value.
     *
     * @return the new value
     */
    public Object getNewValue()
        {
        return f_oValueNew;
        }

    /**
     * Return the old value.
     *
     * @return the old value
     */
    public Object getOldValue()
        {
        return f_oValueOld;
        }

    /**
     * Call the listener method that matches this event.
     *
     * @param listener  the listener
     */
    public void dispatch(MapListener listener)
        {
        switch (f_nId)
            {
            case ENTRY_INSERTED:
                listener.entryInserted(this);
                break;
            case ENTRY_UPDATED:
                listener.entryUpdated(this);
                break;
            default:
                listener.entryDeleted(this);
            }
        }

    // ----- constants ------------------------------------------------------

    /**
     * The event ids.
     */
    public static final int ENTRY_INSERTED = 1;
    public static final int ENTRY_UPDATED  = 2;
    public static final int ENTRY_DELETED  = 3;

    // ----- data members ---------------------------------------------------

    private final int    f_nId;
    private final Object f_oKey;
    private final Object f_oValueOld;
    private final Object f_oValueNew;
    }
