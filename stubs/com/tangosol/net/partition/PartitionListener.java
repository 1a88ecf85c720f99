// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.partition;

/**
 * Notified of partition changes.
 */
public interface PartitionListener
    {
    }
