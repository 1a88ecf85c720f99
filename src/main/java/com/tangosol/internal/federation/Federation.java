package com.tangosol.internal.federation;

import com.tangosol.internal.federation.participant.Participant;
import com.tangosol.internal.federation.topology.Topology;
import com.tangosol.net.Cluster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

/**
 * The participants and topologies of a cluster's federation, built once per
 * cluster from the federation settings it carries. The keys:
 * <pre>
 * federation.participants=A,B                      participant names; a participant's id is its index
 * federation.participant.A.address=host:port,...   its bus addresses
 * federation.participant.A.nameservice-address=host:port,...  its name service (when not direct-connect)
 * federation.participant.A.direct-connect=true     false: ask the name service for the bus address
 * federation.participant.A.type=CLUSTER            or INTERCEPTOR
 * federation.participant.A.initial-action=START    or STOP, PAUSE
 * federation.participant.A.connect-timeout=30000   millis; also send-timeout (30000),
 *                                                  connect-retry-timeout (0: forever), send-interval (0)
 * federation.participant.A.max-bandwidth=-1        bytes/s, 0 or negative: no cap
 * federation.participant.A.batch-entry-count=128
 * federation.participant.A.geo-ip, .send-old-value=false
 * federation.participant.A.interceptors=com.x.MyInterceptor,...  event interceptor classes
 * federation.topologies=Active                     topology names
 * federation.topology.Active.groups=G              group names; none: one group of all participants, all senders
 * federation.topology.Active.group.G.senders=A,B   also .receivers and .repeaters
 * federation.load-balancer=com.x.MyBalancer        FederatedServiceLoadBalancer class (optional)
 * </pre>
 * The local participant is the one named like the cluster.
 */
public class Federation
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Create a Federation from the settings.
     *
     * @param sLocal  the name of the local participant (the cluster name)
     * @param props   the federation settings
     */
    public Federation(String sLocal, Properties props)
        {
        List<String> listNames = Participant.split(props.getProperty("federation.participants", ""));
        for (int i = 0; i < listNames.size(); i++)
            {
            f_mapParticipants.put(listNames.get(i), new Participant(i, listNames.get(i), props));
            }
        f_listParticipants.addAll(f_mapParticipants.values());

        f_local = f_mapParticipants.get(sLocal);
        if (f_local == null)
            {
            throw new IllegalArgumentException("No federation participant is named like the cluster " + sLocal);
            }

        for (String sTopology : Participant.split(props.getProperty("federation.topologies", "")))
            {
            f_mapTopologies.put(sTopology, new Topology(sTopology, props, listNames));
            }
        }

    // ----- factory --------------------------------------------------------

    /**
     * Return the Federation of the specified cluster, built on first use from
     * its federation settings.
     *
     * @param cluster  the cluster
     *
     * @return the cluster's Federation
     */
    public static synchronized Federation ensureFederation(Cluster cluster)
        {
        return s_mapFederation.computeIfAbsent(cluster,
                c -> new Federation(c.getClusterName(), c.getFederationSettings()));
        }

    // ----- accessors ------------------------------------------------------

    /**
     * @return the local participant
     */
    public Participant getLocalParticipant()
        {
        return f_local;
        }

    /**
     * @return every participant but the local one
     */
    public Collection<Participant> getDestinations()
        {
        List<Participant> list = new ArrayList<>(f_listParticipants);
        list.remove(f_local);
        return list;
        }

    /**
     * @param sName  the participant name
     *
     * @return the participant, or null if unknown
     */
    public Participant findParticipant(String sName)
        {
        return sName == null ? null : f_mapParticipants.get(sName);
        }

    /**
     * @param nId  the participant id
     *
     * @return the participant, or null if unknown
     */
    public Participant findParticipant(int nId)
        {
        return nId >= 0 && nId < f_listParticipants.size() ? f_listParticipants.get(nId) : null;
        }

    /**
     * @param sName  the topology name
     *
     * @return the topology, or null if unknown
     */
    public Topology findTopology(String sName)
        {
        return sName == null ? null : f_mapTopologies.get(sName);
        }

    /**
     * @return all topologies
     */
    public Collection<Topology> getTopologyDefinitions()
        {
        return f_mapTopologies.values();
        }

    // ----- data members ---------------------------------------------------

    private static final Map<Cluster, Federation> s_mapFederation = new WeakHashMap<>();

    private final Map<String, Participant> f_mapParticipants = new LinkedHashMap<>();

    private final List<Participant> f_listParticipants = new ArrayList<>();

    private final Map<String, Topology> f_mapTopologies = new LinkedHashMap<>();

    private final Participant f_local;
    }
