package com.tangosol.internal.federation.topology;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class Topology
    {
    public String getName()
        {
        return null;
        }
    public Set<String> getCacheNames()
        {
        return null;
        }
    public List<Topology.Group> getGroups()
        {
        return null;
        }
    public static class Group
        {
        public Collection<String> getParticipants()
            {
            return null;
            }
        public Map<Topology.Role, Set<String>> getRoleParticipants()
            {
            return null;
            }
        }
    public static enum Role
        {
        SENDER, REPEATER;
        }
    }
