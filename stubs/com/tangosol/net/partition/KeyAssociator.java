// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.partition;

import com.tangosol.net.PartitionedService;

/**
 * Maps a key to the key it must be stored with.
 */
public interface KeyAssociator
    {
    /**
     * @param service  the service this associator serves
     */
    void init(PartitionedService service);

    /**
     * @param oKey  a key
     *
     * @return the key it is associated with, or null for none
     */
    Object getAssociatedKey(Object oKey);
    }
