package com.tangosol.internal.federation;

import com.tangosol.internal.federation.participant.Participant;
import com.tangosol.internal.federation.topology.Topology;
import com.tangosol.net.Cluster;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class Federation
    {
    public static Federation ensureFederation(Cluster cluster)
        {
        return null;
        }
    public Participant getLocalParticipant()
        {
        return null;
        }
    public Collection<Participant> getDestinations()
        {
        return null;
        }
    public Participant findParticipant(String sName)
        {
        return null;
        }
    public Participant findParticipant(int nId)
        {
        return null;
        }
    public Topology findTopology(String sName)
        {
        return null;
        }
    public Collection<Topology> getTopologyDefinitions()
        {
        return null;
        }
    }
