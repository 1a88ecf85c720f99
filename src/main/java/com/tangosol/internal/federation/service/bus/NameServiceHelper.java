/*
 * Builds and starts a client-side NameService connected to a remote cluster. TCP initiator
 * dependencies carry the caller's address provider builder and a multiplexed TCP socket provider,
 * and remote service dependencies name the target cluster and the NameService service. The
 * component class is loaded and configured by reflection before start. The returned service is
 * already started and the caller is responsible for shutting it down, as EndPointManager does in a
 * finally block after its single lookup.
 */
package com.tangosol.internal.federation.service.bus;

import com.oracle.common.net.TcpSocketProvider;
import com.tangosol.coherence.config.builder.ParameterizedBuilder;
import com.tangosol.coherence.config.builder.SocketProviderBuilder;
import com.tangosol.internal.net.service.extend.remote.DefaultRemoteServiceDependencies;
import com.tangosol.internal.net.service.peer.initiator.DefaultTcpInitiatorDependencies;
import com.tangosol.net.Cluster;
import com.tangosol.net.NameService;
import com.tangosol.net.SocketAddressProvider;
import com.tangosol.util.Base;
import com.tangosol.util.ClassHelper;

/**
* A NameService utility class.
*/
public class NameServiceHelper
    {
    /**
    * Get a {@link com.tangosol.net.NameService}.
    *
    * @param cluster        the Cluster that will be used to connect to the
    *                       remote cluster.
    * @param sClusterRemote the name of the remote cluster.
    * @param bldr           address provider builder to the remote cluster
    * @return               a {@code NameService} for the remote cluster.
    */
    public static NameService getRemoteNameService(Cluster                                  cluster,
                                                   String                                   sClusterRemote,
                                                   ParameterizedBuilder<SocketAddressProvider> bldr)
        {
        // Delegates with a null local service name, so the component keeps its own service name.
        return getRemoteNameService(cluster, null, sClusterRemote, bldr);
        }

    /**
    * Get a {@link com.tangosol.net.NameService}.
    *
    * @param cluster        the Cluster that will be used to connect to the
    *                       remote cluster.
    * @param sServiceLocal  the name of the service on the local cluster
    * @param sClusterRemote the name of the remote cluster.
    * @param bldr           address provider builder to the remote cluster
    * @return               a {@code NameService} for the remote cluster.
    */
    public static NameService getRemoteNameService(Cluster                                      cluster,
                                                   String                                       sServiceLocal,
                                                   String                                       sClusterRemote,
                                                   ParameterizedBuilder<SocketAddressProvider> bldr)
        {
        DefaultTcpInitiatorDependencies tcpInitiatorDependencies = new DefaultTcpInitiatorDependencies();
        tcpInitiatorDependencies.setRemoteSocketAddressProviderBuilder(bldr);
        // Every remote NameService connection built here uses the multiplexed TCP socket provider,
        // whatever the caller's socket settings.
        tcpInitiatorDependencies.setSocketProviderBuilder(
                new SocketProviderBuilder(TcpSocketProvider.MULTIPLEXED));

        DefaultRemoteServiceDependencies remoteServiceDependencies = new DefaultRemoteServiceDependencies();
        remoteServiceDependencies.setRemoteClusterName(sClusterRemote);
        // The remote service name is fixed, so only the cluster name and addresses vary between
        // calls.
        remoteServiceDependencies.setRemoteServiceName("NameService");
        remoteServiceDependencies.setInitiatorDependencies(tcpInitiatorDependencies);

        try
            {
            // The component class is loaded by name at runtime; a missing class, a missing setter
            // or a failing start is rethrown as a runtime exception.
            NameService remoteNS = (NameService) ClassHelper.newInstance(Class.forName(
                    "com.tangosol.coherence.component.net.extend.remoteService.RemoteNameService"), null);

            // configure the RemoteNameService component via reflection
            ClassHelper.invoke(remoteNS, "setOperationalContext", new Object[]{cluster});
            // set a more informative service name for RemoteNameService
            if (sServiceLocal != null)
                {
                // For example, local service "FederatedCache" and remote cluster "ClusterB" give
                // the name "FederatedCache:RemoteNameService[ClusterB]"; EndPointManager passes
                // its cache service name and the participant name here.
                ClassHelper.invoke(remoteNS, "setServiceName", new Object[] {sServiceLocal + ':'
                                    + "RemoteNameService" + '['
                                    + sClusterRemote + ']'});
                }

            ClassHelper.invoke(remoteNS, "setDependencies", new Object[] {remoteServiceDependencies});

            remoteNS.start();

            return remoteNS;
            }
        catch (Exception e)
            {
            throw Base.ensureRuntimeException(e);
            }
        }
    }
