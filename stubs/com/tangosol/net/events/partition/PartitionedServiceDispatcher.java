// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events.partition;

import com.tangosol.net.PartitionedService;
import com.tangosol.net.events.EventDispatcher;

/**
 * A dispatcher of the events of a partitioned service.
 */
public interface PartitionedServiceDispatcher
        extends EventDispatcher
    {
    /**
     * Return the service.
     */
    PartitionedService getService();
    }
