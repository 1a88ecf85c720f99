// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events.partition;

import com.tangosol.net.events.Event;
import com.tangosol.util.BinaryEntry;

import java.util.Set;

/**
 * Changes committed to the backing maps outside a service request.
 */
public interface UnsolicitedCommitEvent
        extends Event<UnsolicitedCommitEvent.Type>
    {
    /**
     * Return the changed entries.
     */
    Set<BinaryEntry> getEntrySet();

    /**
     * The unsolicited commit event types.
     */
    enum Type
        {
        COMMITTED
        }
    }
