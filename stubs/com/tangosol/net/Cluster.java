// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.tangosol.net.management.Registry;

import java.util.Properties;

/**
 * A cluster of members running services.
 */
public interface Cluster
    {
    /**
     * @return the cluster name
     */
    String getClusterName();

    /**
     * @return the management registry, or null
     */
    Registry getManagement();

    /**
     * @return the local member
     */
    Member getLocalMember();

    /**
     * @param sName  a service name
     *
     * @return the running service of that name, or null
     */
    Service getService(String sName);

    /**
     * @return true while the cluster runs
     */
    boolean isRunning();

    /**
     * The federation settings this cluster was started with (participants and topologies),
     * read by Federation.ensureFederation.
     */
    Properties getFederationSettings();
    }
