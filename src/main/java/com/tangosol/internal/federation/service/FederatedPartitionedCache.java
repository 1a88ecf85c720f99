package com.tangosol.internal.federation.service;

import com.oracle.common.net.SocketProvider;
import com.oracle.common.net.exabus.Depot;
import com.oracle.common.net.exabus.MessageBus;
import com.oracle.common.net.exabus.util.SimpleDepot;
import com.tangosol.coherence.component.net.LocalCluster;
import com.tangosol.coherence.component.service.PartitionedCache;
import com.tangosol.net.AddressProvider;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.Cluster;
import com.tangosol.net.Member;
import com.tangosol.util.ObservableHashMap;
import com.tangosol.util.ObservableMap;

import java.util.Set;

/**
 * The federated cache service: a partitioned cache service whose changes are journaled by a
 * {@link FederatedCacheControl} and replicated to the other participants over a message bus.
 * Its backing map manager must be the {@link FederatedBackingMapManager} of a FederatedScheme.
 */
public class FederatedPartitionedCache
        extends PartitionedCache
        implements FederatedCacheComponent
    {
    /**
     * Construct a FederatedPartitionedCache; keys that name their own partition are placed in it.
     *
     * @param sName        the service name
     * @param cluster      the cluster (named like the local participant)
     * @param cPartitions  the partition count
     */
    public FederatedPartitionedCache(String sName, LocalCluster cluster, int cPartitions)
        {
        super(sName, cluster, cPartitions, FederationPofContext.INSTANCE);
        setKeyPartitioningStrategy(new FederationKeyPartitioningStrategy(new DefaultKeyPartitioningStrategy()));
        setKeyAssociator(new FederationKeyAssociator(new DefaultKeyAssociator()));
        }

    // ----- Service methods ---------------------------------------------------

    /**
     * Start the service: create the control and its interceptor, assign the partitions, create
     * the internal caches, start the control and register the FederationManager MBean.
     */
    @Override
    public synchronized void start()
        {
        if (isRunning())
            {
            return;
            }
        // the threads started here belong to this service's cluster
        Cluster clusterPrev = CacheFactory.setCluster(getCluster());
        try
            {
            FederatedCacheControl     control     = m_control = new FederatedCacheControl(this);
            FederatedCacheInterceptor interceptor = new FederatedCacheInterceptor(this);

            addEventInterceptor(interceptor, null);
            addEventInterceptor(interceptor, control.getEnvelopeCacheName());
            super.start();
            for (String sCache : control.getInternalCacheNames())
                {
                ensureCache(sCache, null);
                }
            control.start();
            control.registerFederationMgrMBean();
            }
        finally
            {
            CacheFactory.setCluster(clusterPrev);
            }
        }

    @Override
    public synchronized void stop()
        {
        if (isRunning())
            {
            m_control.stop();
            }
        super.stop();
        }

    @Override
    public String getServiceType()
        {
        return "FederatedCache";
        }

    // ----- FederatedCacheComponent interface -------------------------------

    @Override
    public FederatedCacheControl getFederatedCacheControl()
        {
        return m_control;
        }

    @Override
    public ObservableMap getParticipantStateMap()
        {
        return f_mapParticipantState;
        }

    /**
     * Create a bus bound to the address the provider gives (an ephemeral loopback port if none).
     */
    @Override
    public MessageBus createMessageBus(String sName, SocketProvider sp, AddressProvider ap)
        {
        return SimpleDepot.getInstance().createMessageBus(sName, ap);
        }

    @Override
    public Depot getDepot()
        {
        return SimpleDepot.getInstance();
        }

    @Override
    public void onMessageBusCreated(String sName)
        {
        m_sBusEndPoint = sName;
        CacheFactory.log(getServiceName() + " listens for federation at " + sName);
        }

    @Override
    public void onConnectionEvent(String sName, boolean fConnected)
        {
        CacheFactory.log(getServiceName() + (fConnected ? " connected to " : " disconnected from ") + sName, CacheFactory.LOG_DEBUG);
        }

    /**
     * @return true if this member, the only one of the service, meets the version
     */
    @Override
    public boolean isVersionCompatible(Set<Member> setMembers, int nMajor, int nMinor, int nPatch, int nBuild, int nRevision)
        {
        return isVersionCompatible(nMajor, nMinor, nPatch, nBuild, nRevision);
        }

    /**
     * @return the name of the bus end point other participants reach this service at, or null
     */
    public String getBusEndPoint()
        {
        return m_sBusEndPoint;
        }

    // ----- data members ------------------------------------------------------

    /**
     * The state each destination participant is asked to be in; the control's listener applies it.
     */
    private final ObservableMap f_mapParticipantState = new ObservableHashMap();

    private FederatedCacheControl m_control;

    private volatile String m_sBusEndPoint;
    }
