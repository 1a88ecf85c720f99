// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events.partition.cache;

import com.tangosol.net.events.Event;
import com.tangosol.util.BinaryEntry;

import java.util.Set;

/**
 * Changes of entries of one cache, raised after they are committed.
 */
public interface EntryEvent
        extends Event<EntryEvent.Type>
    {
    /**
     * Return the changed entries.
     */
    Set<BinaryEntry> getEntrySet();

    /**
     * The entry event types.
     */
    enum Type
        {
        INSERTED
        }
    }
