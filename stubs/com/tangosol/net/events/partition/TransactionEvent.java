// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events.partition;

import com.tangosol.net.events.Event;
import com.tangosol.util.BinaryEntry;

import java.util.Set;

/**
 * The changes of one partition in one transaction, raised while they are committed.
 */
public interface TransactionEvent
        extends Event<TransactionEvent.Type>
    {
    /**
     * Run the remaining interceptors before this one goes on.
     */
    void nextInterceptor();

    /**
     * Return the changed entries.
     */
    Set<BinaryEntry> getEntrySet();

    /**
     * The transaction event types.
     */
    enum Type
        {
        /**
         * The changes are about to be committed; interceptors may still change them.
         */
        COMMITTING
        }
    }
