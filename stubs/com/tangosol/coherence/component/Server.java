// Stand-in for the host engine: the server of one federation participant, a cluster of one member.
package com.tangosol.coherence.component;

import com.tangosol.coherence.component.net.LocalCluster;
import com.tangosol.coherence.config.CacheMapping;
import com.tangosol.coherence.config.CacheMappingRegistry;
import com.tangosol.coherence.config.scheme.FederatedScheme;
import com.tangosol.config.expression.LiteralExpression;
import com.tangosol.internal.federation.participant.Participant;
import com.tangosol.internal.federation.service.FederatedPartitionedCache;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.ExtensibleConfigurableCacheFactory;
import com.tangosol.net.NameServiceServer;
import com.tangosol.net.NamedCache;
import com.tangosol.net.events.internal.InterceptorManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Starts a participant from its settings file and serves cache commands read from standard input,
 * one answer a line: {@code put CACHE KEY VALUE}, {@code get CACHE KEY}, {@code remove CACHE KEY},
 * {@code size CACHE}, {@code list CACHE}, {@code quit}. The settings: {@code cluster.name} (the
 * participant), {@code service.name} (FederatedCache), {@code service.partition-count} (257),
 * {@code scheme.caches} (the federated caches), {@code scheme.topologies},
 * {@code scheme.journalcache-highunits}, {@code scheme.send-old-value}, {@code scheme.interceptors}
 * (event interceptor classes of the service), and the {@code federation.*}
 * keys; the local participant's first {@code address} is where its bus listens, its first
 * {@code nameservice-address} (if set) where its name service answers with that bus end point.
 */
public class Server
    {
    /**
     * @param props  the settings
     */
    public Server(Properties props)
        {
        f_props = props;
        }

    /**
     * Run a server: java ...Server SETTINGS_FILE
     */
    public static void main(String[] asArg)
            throws IOException
        {
        Properties props = new Properties();
        try (FileReader reader = new FileReader(asArg[0]))
            {
            props.load(reader);
            }
        Server server = new Server(props);
        server.start();

        BufferedReader in  = new BufferedReader(new InputStreamReader(System.in));
        PrintStream    out = System.out;
        for (String sLine = in.readLine(); sLine != null && !sLine.trim().equals("quit"); sLine = in.readLine())
            {
            if (!sLine.isBlank())
                {
                out.println(server.execute(sLine.trim()));
                out.flush();
                }
            }
        server.shutdown();
        }

    /**
     * Build the cluster, the cache factory and the federated scheme, and start the service.
     */
    public void start()
        {
        Properties props    = f_props;
        String     sCluster = props.getProperty("cluster.name");
        String     sService = props.getProperty("service.name", "FederatedCache");
        LocalCluster cluster = m_cluster = new LocalCluster(sCluster, props);

        CacheFactory.setCluster(cluster);

        ExtensibleConfigurableCacheFactory eccf   = new ExtensibleConfigurableCacheFactory();
        Scheme                             scheme = new Scheme();

        // the service's event interceptors, as the scheme's configuration would name them
        eccf.getResourceRegistry().getResource(InterceptorManager.class).registerEventInterceptors(
                Participant.split(props.getProperty("scheme.interceptors", "")),
                eccf.createParameterResolver(ExtensibleConfigurableCacheFactory.getContextClassLoader(), null));

        scheme.setSchemeName("federated");
        scheme.setServiceName(sService);

        InetSocketAddress addrBus = getLocalAddress("address");
        if (addrBus != null)
            {
            scheme.setAddressProvider((resolver, loader, listParams) -> () -> addrBus);
            }
        List<FederatedScheme.TopologyReference> listTopologies = new ArrayList<>();
        for (String sTopology : Participant.split(props.getProperty("scheme.topologies", "")))
            {
            FederatedScheme.TopologyReference ref = new FederatedScheme.TopologyReference();
            ref.setName(new LiteralExpression<>(sTopology));
            listTopologies.add(ref);
            }
        scheme.setTopologies(listTopologies);
        if (props.containsKey("scheme.journalcache-highunits"))
            {
            scheme.setJournalcacheHighunits(props.getProperty("scheme.journalcache-highunits"));
            }
        if (props.containsKey("scheme.send-old-value"))
            {
            scheme.setSendOldValue(Boolean.parseBoolean(props.getProperty("scheme.send-old-value")));
            }
        scheme.check();
        scheme.initInternalCacheNames();

        CacheMappingRegistry registry = eccf.getCacheConfig().getCacheMappingRegistry();
        for (String sCache : Participant.split(props.getProperty("scheme.caches", "")))
            {
            registry.register(new CacheMapping(sCache, "federated", true));
            }
        registry.register(new CacheMapping(sService + "$*", "federated", false));
        eccf.registerScheme(scheme);

        FederatedPartitionedCache service = m_service = new FederatedPartitionedCache(sService, cluster,
                Integer.parseInt(props.getProperty("service.partition-count", "257")));
        service.setBackingMapManager(scheme.realizeBackingMapManager(eccf));
        eccf.registerCacheService(sService, service);
        service.start();

        InetSocketAddress addrNameService = getLocalAddress("nameservice-address");
        if (addrNameService != null)
            {
            NameServiceServer nameService = m_nameService = new NameServiceServer(addrNameService.getPort());
            nameService.bind(sService, service.getBusEndPoint());
            try
                {
                nameService.start();
                }
            catch (IOException e)
                {
                throw new UncheckedIOException(e);
                }
            }
        }

    /**
     * Run one command.
     *
     * @param sLine  the command
     *
     * @return the answer
     */
    public String execute(String sLine)
        {
        String[] asWord = sLine.split("\\s+", 4);
        try
            {
            NamedCache cache = asWord.length > 1 ? m_service.ensureCache(asWord[1], null) : null;
            switch (asWord[0] + '/' + asWord.length)
                {
                case "put/4":
                    return String.valueOf(cache.put(asWord[2], asWord[3]));
                case "get/3":
                    return String.valueOf(cache.get(asWord[2]));
                case "remove/3":
                    return String.valueOf(cache.remove(asWord[2]));
                case "size/2":
                    return String.valueOf(cache.size());
                case "list/2":
                    Map<Object, Object> map = new TreeMap<>(Comparator.comparing(String::valueOf));
                    map.putAll(cache);
                    return map.toString();
                default:
                    return "usage: put CACHE KEY VALUE | get CACHE KEY | remove CACHE KEY | size CACHE | list CACHE | quit";
                }
            }
        catch (RuntimeException e)
            {
            return "error: " + e;
            }
        }

    /**
     * Stop the service and the cluster.
     */
    public void shutdown()
        {
        if (m_nameService != null)
            {
            m_nameService.shutdown();
            }
        m_cluster.shutdown();
        }

    /**
     * @return the federated cache service
     */
    public FederatedPartitionedCache getService()
        {
        return m_service;
        }

    /**
     * @param sKey  a participant setting of socket addresses
     *
     * @return the first address of the local participant's setting, or null
     */
    protected InetSocketAddress getLocalAddress(String sKey)
        {
        List<String> list = Participant.split(f_props.getProperty(
                "federation.participant." + f_props.getProperty("cluster.name") + '.' + sKey, ""));
        if (list.isEmpty())
            {
            return null;
            }
        String sAddr = list.get(0);
        int    of    = sAddr.lastIndexOf(':');
        return new InetSocketAddress(sAddr.substring(0, of), Integer.parseInt(sAddr.substring(of + 1)));
        }

    // ----- inner class: Scheme ---------------------------------------------

    /**
     * The federated scheme, checked as the configuration would check it.
     */
    private static class Scheme
            extends FederatedScheme
        {
        void check()
            {
            validate();
            }
        }

    // ----- data members ----------------------------------------------------

    private final Properties          f_props;
    private LocalCluster              m_cluster;
    private FederatedPartitionedCache m_service;
    private NameServiceServer         m_nameService;
    }
