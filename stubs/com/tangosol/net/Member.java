// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

/**
 * A member of a cluster.
 */
public interface Member
    {
    /**
     * @return the member id, unique within its cluster
     */
    int getId();

    /**
     * @return the name of the member's cluster
     */
    String getClusterName();
    }
