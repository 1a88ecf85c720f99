package com.tangosol.internal.federation.topology;

import com.tangosol.internal.federation.participant.Participant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A federation topology: groups of participants with their roles, read from the
 * federation settings under "federation.topology.&lt;name&gt;." (see
 * {@link com.tangosol.internal.federation.Federation}). Within a group every
 * sender sends to the other participants of the group, and a repeater also
 * forwards what it received from a third participant.
 */
public class Topology
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Create a Topology from the federation settings.
     *
     * @param sName            the topology name
     * @param props            the federation settings
     * @param colParticipants  the names of all participants
     */
    public Topology(String sName, Properties props, Collection<String> colParticipants)
        {
        f_sName = sName;

        String       sPrefix    = "federation.topology." + sName + '.';
        List<String> listGroups = Participant.split(props.getProperty(sPrefix + "groups", ""));

        if (listGroups.isEmpty())
            {
            // default: one group in which every participant sends (active-active)
            f_listGroups.add(new Group(new LinkedHashSet<>(colParticipants), new LinkedHashSet<>(), new LinkedHashSet<>()));
            }
        for (String sGroup : listGroups)
            {
            String sGroupPrefix = sPrefix + "group." + sGroup + '.';
            f_listGroups.add(new Group(
                    new LinkedHashSet<>(Participant.split(props.getProperty(sGroupPrefix + "senders", ""))),
                    new LinkedHashSet<>(Participant.split(props.getProperty(sGroupPrefix + "receivers", ""))),
                    new LinkedHashSet<>(Participant.split(props.getProperty(sGroupPrefix + "repeaters", "")))));
            }
        }

    // ----- accessors ------------------------------------------------------

    /**
     * @return the topology name
     */
    public String getName()
        {
        return f_sName;
        }

    /**
     * @return the (mutable) names of the caches federated in this topology
     */
    public Set<String> getCacheNames()
        {
        return f_setCaches;
        }

    /**
     * @return the groups of this topology
     */
    public List<Topology.Group> getGroups()
        {
        return f_listGroups;
        }

    // ----- inner class: Group ---------------------------------------------

    /**
     * A group of participants with their roles.
     */
    public static class Group
        {
        /**
         * Create a Group.
         *
         * @param setSenders    the senders
         * @param setReceivers  the receivers
         * @param setRepeaters  the repeaters
         */
        public Group(Set<String> setSenders, Set<String> setReceivers, Set<String> setRepeaters)
            {
            f_mapRoles.put(Role.SENDER, Collections.unmodifiableSet(setSenders));
            f_mapRoles.put(Role.RECEIVER, Collections.unmodifiableSet(setReceivers));
            f_mapRoles.put(Role.REPEATER, Collections.unmodifiableSet(setRepeaters));
            f_setParticipants.addAll(setSenders);
            f_setParticipants.addAll(setReceivers);
            f_setParticipants.addAll(setRepeaters);
            }

        /**
         * @return the names of all participants of the group
         */
        public Collection<String> getParticipants()
            {
            return f_setParticipants;
            }

        /**
         * @return the participant names by role
         */
        public Map<Topology.Role, Set<String>> getRoleParticipants()
            {
            return f_mapRoles;
            }

        private final Set<String> f_setParticipants = new LinkedHashSet<>();

        private final Map<Role, Set<String>> f_mapRoles = new EnumMap<>(Role.class);
        }

    // ----- inner enum: Role -----------------------------------------------

    /**
     * The role of a participant within a group.
     */
    public static enum Role
        {
        SENDER, RECEIVER, REPEATER;
        }

    // ----- data members ---------------------------------------------------

    private final String f_sName;

    private final Set<String> f_setCaches = ConcurrentHashMap.newKeySet();

    private final List<Group> f_listGroups = new ArrayList<>();
    }
