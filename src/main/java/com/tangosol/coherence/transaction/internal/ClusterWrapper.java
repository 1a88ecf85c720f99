package com.tangosol.coherence.transaction.internal;

import com.tangosol.net.Cluster;
import com.tangosol.net.Member;
import com.tangosol.net.Service;
import com.tangosol.net.management.Registry;

import java.util.Properties;

/**
 * The cluster as a transactional cache's service shows it: every call passes to the wrapped
 * cluster.
 */
public class ClusterWrapper
        implements Cluster
    {
    /**
     * Construct a ClusterWrapper.
     *
     * @param cluster  the cluster to wrap
     */
    public ClusterWrapper(Cluster cluster)
        {
        f_cluster = cluster;
        }

    // ----- Cluster interface ----------------------------------------------

    @Override
    public String getClusterName()
        {
        return f_cluster.getClusterName();
        }

    @Override
    public Registry getManagement()
        {
        return f_cluster.getManagement();
        }

    @Override
    public Member getLocalMember()
        {
        return f_cluster.getLocalMember();
        }

    @Override
    public Service getService(String sName)
        {
        return f_cluster.getService(sName);
        }

    @Override
    public boolean isRunning()
        {
        return f_cluster.isRunning();
        }

    @Override
    public Properties getFederationSettings()
        {
        return f_cluster.getFederationSettings();
        }

    // ----- data members ---------------------------------------------------

    /**
     * The wrapped cluster.
     */
    private final Cluster f_cluster;
    }
