// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thread-safe {@link ObservableMap}; listeners are called on the changing thread, after the
 * change, for put and remove.
 */
public class ObservableHashMap
        extends ConcurrentHashMap
        implements ObservableMap
    {
    @Override
    public void addMapListener(MapListener listener)
        {
        f_listListener.add(listener);
        }

    @Override
    public Object put(Object oKey, Object oValue)
        {
        Object oOld = super.put(oKey, oValue);
        dispatch(oOld == null ? MapEvent.ENTRY_INSERTED : MapEvent.ENTRY_UPDATED, oKey, oOld, oValue);
        return oOld;
        }

    @Override
    public Object remove(Object oKey)
        {
        Object oOld = super.remove(oKey);
        if (oOld != null)
            {
            dispatch(MapEvent.ENTRY_DELETED, oKey, oOld, null);
            }
        return oOld;
        }

    /**
     * Tell every listener about a change.
     */
    protected void dispatch(int nId, Object oKey, Object oOld, Object oNew)
        {
        MapEvent evt = new MapEvent(this, nId, oKey, oOld, oNew);
        for (MapListener listener : f_listListener)
            {
            evt.dispatch(listener);
            }
        }

    // ----- data members ---------------------------------------------------

    private final CopyOnWriteArrayList<MapListener> f_listListener = new CopyOnWriteArrayList<>();
    }
