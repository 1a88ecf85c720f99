// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events.partition;

import com.tangosol.net.events.Event;
import com.tangosol.util.BinaryEntry;

import java.util.Map;
import java.util.Set;

/**
 * A change of a partition's ownership.
 */
public interface TransferEvent
        extends Event<TransferEvent.Type>
    {
    /**
     * Return the partition id.
     */
    int getPartitionId();

    /**
     * Return the partition's entries by cache name.
     */
    Map<String, Set<BinaryEntry>> getEntries();

    // ----- inner interface: RecoveryTransferEvent -------------------------

    /**
     * A partition recovered from persistence or a snapshot.
     */
    interface RecoveryTransferEvent
            extends TransferEvent
        {
        /**
         * Return the snapshot's name, or null when recovered from active persistence.
         */
        String getSnapshotName();
        }

    /**
     * The transfer event types.
     */
    enum Type
        {
        ARRIVED, ASSIGNED, DEPARTED, LOST, RECOVERED
        }
    }
