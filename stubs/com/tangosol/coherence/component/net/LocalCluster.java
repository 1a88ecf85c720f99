// Stand-in for the host engine: a cluster of the one local member.
package com.tangosol.coherence.component.net;

import com.tangosol.net.Cluster;
import com.tangosol.net.Service;
import com.tangosol.net.management.Registry;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cluster whose only member is this process. Its name is the federation participant's name, and
 * it carries the participant's settings.
 */
public class LocalCluster
        implements Cluster
    {
    /**
     * Construct a running cluster.
     *
     * @param sName  the cluster name
     * @param props  the settings (the federation reads its keys from them)
     */
    public LocalCluster(String sName, Properties props)
        {
        f_sName    = sName;
        f_props    = props;
        f_member   = new Member(1, sName);
        f_registry = new Registry.MBeanServerRegistry(f_member.getId());
        }

    /**
     * Make a started service reachable through {@link #getService}.
     *
     * @param service  the service
     */
    public void registerService(Service service)
        {
        f_mapService.put(service.getInfo().getServiceName(), service);
        }

    /**
     * Stop the services and the cluster.
     */
    public void shutdown()
        {
        m_fRunning = false;
        for (Service service : f_mapService.values())
            {
            service.shutdown();
            }
        f_mapService.clear();
        }

    // ----- Cluster interface -----------------------------------------------

    @Override
    public String getClusterName()
        {
        return f_sName;
        }

    @Override
    public Registry getManagement()
        {
        return f_registry;
        }

    @Override
    public com.tangosol.net.Member getLocalMember()
        {
        return f_member;
        }

    @Override
    public Service getService(String sName)
        {
        return f_mapService.get(sName);
        }

    @Override
    public boolean isRunning()
        {
        return m_fRunning;
        }

    @Override
    public Properties getFederationSettings()
        {
        return f_props;
        }

    @Override
    public String toString()
        {
        return "LocalCluster{" + f_sName + ", " + f_member + '}';
        }

    // ----- data members ----------------------------------------------------

    private final String               f_sName;
    private final Properties           f_props;
    private final Member               f_member;
    private final Registry             f_registry;
    private final Map<String, Service> f_mapService = new ConcurrentHashMap<>();
    private volatile boolean           m_fRunning   = true;
    }
