package com.tangosol.internal.federation.service;

import com.oracle.common.net.SocketProvider;
import com.oracle.common.net.exabus.Depot;
import com.oracle.common.net.exabus.MessageBus;
import com.tangosol.net.AddressProvider;
import com.tangosol.net.FederatedCacheService;
import com.tangosol.net.Member;
import com.tangosol.util.ObservableMap;

import java.util.Set;

/**
 * {@link FederatedCacheComponent} defines additional methods of a federated cache service.
 */
public interface FederatedCacheComponent
        extends FederatedCacheService
    {
    /**
     * @return the Federation Control object
     */
    FederatedCacheControl getFederatedCacheControl();

    /**
     * Return the name of the Federation Cache Service.
     *
     * @return the Federation Cache Service name
     */
    String getServiceName();

    /**
     * @param nPartition  the partition
     *
     * @return the partition version counter
     */
    long getPartitionVersionCounter(int nPartition);

    /**
     * @return the Participant State Map.
     */
    ObservableMap getParticipantStateMap();

    /**
     * @param nPartition  the partition
     *
     * @return  if this com.tangosol.internal.federation.service.FederatedCacheComponent is the primary owner
     *          of the specified partition
     */
    boolean isPrimaryOwner(int nPartition);

    /**
     * @param sName  the bus name
     * @param sp     the socket provider to use
     * @param ap     the address provider to use
     *
     * @return the bus
     */
    MessageBus createMessageBus(String sName, SocketProvider sp, AddressProvider ap);

    /**
     * @return the depot
     */
    Depot getDepot();

    /**
     * @param  nPartition  the partition id
     * @param  sMapName    the map to lookup entries in
     *
     * @return  all entries from the requested partition
     */
    Set getAll(int nPartition, String sMapName);

    /**
     * Signals that a message bus has been created for a linked cluster
     *
     * @param sName  the bus name
     */
    void onMessageBusCreated(String sName);

    /**
     * Signals that a connection event has dispatched
     *
     * @param sName       the bus name
     * @param fConnected  the participant's connected state
     */
    void onConnectionEvent(String sName, boolean fConnected);

    /**
     * Determine whether the Federation participant meets the specified
     * version requirements
     * @param setMembers  if present, then test only against this subset of the Federation
     *                    participant; otherwise all members of the storage enabled servers of the participant
     * @param nMajor      the major version being tested
     * @param nMinor      the minor version being tested
     * @param nPatch      the patch version being tested
     * @param nBuild      the build version being tested
     * @param nRevision   the revision being tested
     *
     * @return true if and only if all servers are running at least the specified version
     */
    boolean isVersionCompatible(Set<Member> setMembers, int nMajor, int nMinor, int nPatch, int nBuild, int nRevision);
    }
