/*
 * Resolves and caches the message-bus EndPoint used to reach each remote federation participant,
 * and keeps reverse maps from EndPoint to participant name and to a per-endpoint message factory.
 * ensureEndPoint resolves lazily under a per-participant lock on the segmented map. It either asks
 * the participant's remote NameService for the service's endpoint string or walks a
 * SocketAddressProvider, then records the mappings and connects the bus. registerEndPoint supplies
 * the message factory that getMessageFactory later requires. markEndPointDisconnected swaps both
 * the cached endpoint and its factory for sentinels, so later lookups raise DisconnectedException
 * until ensureEndPoint resolves again; a static map shared by all instances records which service
 * owns each endpoint.
 */
package com.tangosol.internal.federation.service.bus;

import com.oracle.common.internal.net.socketbus.SocketMessageBus;
import com.oracle.common.net.InetSocketAddress32;
import com.oracle.common.net.SSLSocketProvider;
import com.oracle.common.net.exabus.Depot;
import com.oracle.common.net.exabus.EndPoint;
import com.oracle.common.net.exabus.MessageBus;
import com.tangosol.coherence.config.builder.ParameterizedBuilder;
import com.tangosol.internal.federation.participant.Participant;
import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.internal.federation.util.JournalTrace;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NameService;
import com.tangosol.net.SocketAddressProvider;
import com.tangosol.net.messaging.Message;
import com.tangosol.net.messaging.Protocol;
import com.tangosol.util.Base;
import com.tangosol.util.SegmentedConcurrentMap;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketOptions;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
* A class to manage the lifecycle of {@link EndPoint}s and {@link Participant}s.
*
* The EndPointManager provides methods to lazily add remote participants by name and to return the cached
* {@link EndPoint} for them.
*/
public class EndPointManager
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct {@code EndPointManager} instance.
    *
    * @param control  the owning {@link FederatedCacheControl}
    * @param bus      the {@link MessageBus} to connect to Participants
    * @param dep      the {@link Depot} providing EndPoint implementations
    */
    public EndPointManager(FederatedCacheControl control, MessageBus bus, Depot dep)
        {
        f_control = control;
        f_bus     = bus;
        f_depot   = dep;
        // The protocol is read from the control once here and serves every later message factory
        // lookup, so the control must already expose it at construction.
        f_protocol = control.getProtocol();
        }

    /**
     * Returns the cached EndPoint for the participant, or resolves, claims and connects a new one
     * when none is cached or the cached value is the disconnected sentinel. Checked failures are
     * rethrown as runtime exceptions, and the per-participant lock is always released.
     */
    public EndPoint ensureEndPoint(String sParticipant)
        {
        EndPoint endPoint = f_mapEndPoint.get(sParticipant);

        // Unlocked fast path: a live cached endpoint is returned without touching the lock.
        if (endPoint == null || DISCONNECTED_ENDPOINT.equals(endPoint))
            {
            // lock the participant in the map while we create the EndPoint.
            // automatically creating an endpoint for the participant is a somewhat heavyweight operation. Lock
            // against this participant to ensure only one thread tries to create the sole EndPoint instance for the
            // participant.
            ((SegmentedConcurrentMap) f_mapEndPoint).lock(sParticipant, -1L);

            try
                {
                // Re-read under the lock, since another thread may have finished resolving while
                // this one waited.
                endPoint = f_mapEndPoint.get(sParticipant);

                // we have the lock so no other thread can have succeeded in creating an endpoint while we waited
                if (endPoint == null || DISCONNECTED_ENDPOINT.equals(endPoint))
                    {
                    Participant participant = f_control.getFederation().findParticipant(sParticipant);

                    String sDestination = f_control.getBackingMapManager().getDestination();
                    String sEndPoint = null;
                    String sService  = f_control.getCacheServiceName();
                    // A provider kept from an earlier call is resumed, so a retry continues with
                    // the participant's next address instead of starting over; a null address
                    // means none is kept or the kept one is exhausted.
                    SocketAddressProvider provider = f_mapAddressProvider.get(sParticipant);
                    SocketAddress addrPart = provider == null ? null : provider.getNextAddress();

                    boolean fNameService = false;
                    // The NameService route is used only when the participant is not configured
                    // for direct connection to this destination.
                    boolean fDoNSLookup = !participant.isDirectConnect(sDestination);
                    ParameterizedBuilder<SocketAddressProvider> bldrSocketAddrProv = participant.getAddressProviderBuilder(sDestination);

                    if (addrPart == null)
                        {
                        // An exhausted or absent provider is dropped so that a fresh one is
                        // realized below if the address route is taken.
                        f_mapAddressProvider.remove(sParticipant);
                        // get the participants address from their remote NameService if required and not configured
                        if (fDoNSLookup)
                            {
                            NameService ns = null;
                            try
                                {
                                ns = NameServiceHelper.getRemoteNameService(CacheFactory.getCluster(), sService,
                                                                            sParticipant, bldrSocketAddrProv);

                                // Set once the NameService is obtained, even if the lookup then
                                // yields no String; in that case sEndPoint stays null and the loop
                                // below throws rather than falling back to addresses.
                                fNameService = true;

                                // look up the cache service on the remote participant
                                Object oResult = ns.lookup(sService);
                                if (oResult instanceof String)
                                    {
                                    sEndPoint = (String) oResult;
                                    }
                                }
                            catch (Exception e)
                                {
                                // there was a problem connecting to the remote NameService
                                CacheFactory.log("Service " + sService
                                                 + " could not be located via NameService lookup for participant "
                                                 + sParticipant + ": " + e, 6);
                                }
                            finally
                                {
                                // The remote NameService is needed only for this single lookup, so
                                // it is shut down on every path, and errors from shutdown are
                                // ignored.
                                if (ns != null)
                                    {
                                    try
                                        {
                                        ns.shutdown();
                                        }
                                    catch (Exception e)
                                        {
                                        // nothing to be done
                                        }
                                    }
                                }
                            }
                        }

                    // The address route is taken when no NameService lookup was needed and also
                    // when obtaining the NameService threw, since fNameService then stays false.
                    if (!fNameService)
                        {
                        // need to make an SocketAddress based connection to the remote Federation
                        if (addrPart == null)
                            {
                            // we're looking up the addresses rather than using the NameService approach
                            provider = bldrSocketAddrProv.realize(null,
                                                                  f_control.getCacheService().getContextClassLoader(),
                                                                  null);
                            // The realized provider is kept so that a later call, or a retry after
                            // a service conflict, moves on to the next address.
                            f_mapAddressProvider.put(sParticipant, provider);
                            addrPart = provider.getNextAddress();
                            }

                        // Reached only when a freshly realized provider yields no address at all.
                        if (addrPart == null)
                            {
                            throw new IllegalStateException("The address provider for participant " + sParticipant +
                                                            " did not return any addresses");
                            }
                        }

                    // Each pass builds an endpoint URI, resolves it through the depot and tries to
                    // claim it for this service; the loop exits on a successful claim and
                    // otherwise advances to the provider's next address.
                    do
                        {
                        if (!fNameService)
                            {
                            // EndPoint URI format is tmb[s]://localhost:8888
                            String sSocketAddress;
                            if (addrPart instanceof InetSocketAddress32)
                                {
                                InetSocketAddress32 inetsockaddr = (InetSocketAddress32) addrPart;
                                sSocketAddress = inetsockaddr.getAddress().getHostAddress() + ':' + inetsockaddr.getPort();
                                }
                            else if (addrPart instanceof InetSocketAddress)
                                {
                                InetSocketAddress inetsockaddr = (InetSocketAddress) addrPart;
                                sSocketAddress = inetsockaddr.getAddress().getHostAddress() + ':' + inetsockaddr.getPort();
                                }
                            else
                                {
                                // Other SocketAddress kinds contribute their toString form
                                // unchanged.
                                sSocketAddress = addrPart.toString();
                                }
                            String sEndPointScheme = f_control.getBackingMapManager().getSocketProvider()
                                                        instanceof SSLSocketProvider ? "tmbs" : "tmb";
                            sEndPoint = sEndPointScheme + "://" + sSocketAddress;
                            }

                        // Only the NameService route can leave this null, when the lookup returned
                        // something other than a String.
                        if (sEndPoint == null)
                            {
                            throw new IllegalStateException("Failed to create an EndPoint address for Participant "
                                                            + sParticipant + (fNameService ? ": its NameService has no service "
                                                            + sService : " from address " + addrPart));
                            }

                        endPoint = f_depot.resolveEndPoint(sEndPoint);

                        // putIfAbsent returns the previous owner. A null owner, or this same
                        // service claiming again after a reconnect, counts as success; a different
                        // service means the endpoint is taken.
                        String sServiceConflict = MAP_SERVICE.putIfAbsent(endPoint, sService);
                        if (sServiceConflict == null || sServiceConflict.equals(sService))
                            {
                            break;
                            }

                        // service conflict
                        StringBuilder bufErr = new StringBuilder()
                            .append("Endpoint ").append(endPoint).append(" for participant '")
                            .append(sParticipant).append("' is already in use by service '")
                            .append(sServiceConflict).append("'");

                        // The NameService gives a single endpoint with no alternative addresses,
                        // so a conflict there is final.
                        if (fNameService)
                            {
                            // the NameService told us to make a connection but another service is already connected
                            // to the returned endpoint; we do not continue in this case
                            throw new IllegalStateException(bufErr.toString());
                            }

                        // try the next in the address provider if there is one
                        addrPart = provider.getNextAddress();
                        // All addresses are in use by other services; the provider is removed so
                        // the next call realizes a new one.
                        if (addrPart == null)
                            {
                            // and the address provider is exhausted
                            f_mapAddressProvider.remove(sParticipant);
                            throw new IllegalArgumentException(bufErr.toString());
                            }
                        // The conflict is only traced before the loop tries the next address.
                        JournalTrace.log(bufErr.toString(), 7);
                        } while (true);

                    try
                        {
                        CacheFactory.log(String.format("%s at %s is connecting to Participant %s with address %s",
                                sService, getLocalEndPoint(), sParticipant, endPoint), CacheFactory.LOG_INFO);

                        // Both mappings are written before connecting; if connect or anything in
                        // this block throws, the catch removes them and the service claim, so the
                        // next call starts from a clean state.
                        f_mapEndPoint.put(sParticipant, endPoint);
                        f_mapParticipant.put(endPoint, sParticipant);
                        // The bus is not asked to connect to its own local endpoint, though the
                        // mappings are still recorded.
                        if (!endPoint.equals(getLocalEndPoint()))
                            {
                            f_bus.connect(endPoint);
                            }
                        }
                    catch (Exception e)
                        {
                        MAP_SERVICE.remove(endPoint);
                        f_mapEndPoint.remove(sParticipant);
                        f_mapParticipant.remove(endPoint);
                        throw e;
                        }
                    }
                }
            catch (Exception e)
                {
                // Wraps checked exceptions, including those from resolution and bus connection, in
                // a runtime exception.
                throw Base.ensureRuntimeException(e);
                }
            finally
                {
                ((SegmentedConcurrentMap) f_mapEndPoint).unlock(sParticipant);
                }
            }

        return endPoint;
        }

    /**
     * Returns null for an endpoint never mapped or already removed by markEndPointDisconnected.
     */
    public String getParticipantName(EndPoint endPoint)
        {
        return f_mapParticipant.get(endPoint);
        }

    /**
     * Records the participant and a protocol-version-specific message factory for the endpoint,
     * replacing any disconnected factory so getMessageFactory works again; f_mapEndPoint is not
     * changed here.
     */
    public void registerEndPoint(String sParticipant, EndPoint endPoint, int nProtocolVer)
        {
        JournalTrace.log(String.format("Registering EndPoint %s for Participant %s with protocol version %d",
                    endPoint, sParticipant, nProtocolVer), 7);

        f_mapParticipant.put(endPoint, sParticipant);
        f_mapMsgFactory .put(endPoint, f_protocol.getMessageFactory(nProtocolVer));

        // don't notify the CacheService for the single dummy NULL_ENDPOINT
        if (!endPoint.equals(NULL_ENDPOINT))
            {
            f_control.getCacheService().onConnectionEvent( endPoint.getCanonicalName(), true);
            }
        }

    /**
     * Quietly does nothing when the participant has no cached, connected endpoint.
     */
    public void markEndPointDisconnected(String sParticipant)
        {
        try
            {
            markEndPointDisconnected(getEndPoint(sParticipant));
            }
        catch (DisconnectedException e)
            {
            // no connected endpoint for the participant
            }
        }

    /**
     * Scans every participant entry and replaces the first one holding this endpoint with the
     * sentinel rather than removing it, so ensureEndPoint re-resolves while getEndPoint throws.
     * Returns whether any participant held it; the maps and the connection event are updated
     * either way.
     */
    public boolean markEndPointDisconnected(EndPoint endPoint)
        {
        boolean fParticipantEndPoint = false;
        for (Map.Entry<String, EndPoint> entry : f_mapEndPoint.entrySet())
            {
            if (entry.getValue().equals(endPoint))
                {
                fParticipantEndPoint = true;
                entry.setValue(DISCONNECTED_ENDPOINT);
                break;
                }
            }

        // Releasing the service claim lets any service claim the endpoint again on a later
        // resolution.
        f_mapParticipant.remove(endPoint);
        MAP_SERVICE     .remove(endPoint);
        // The factory is replaced by a sentinel instead of being removed, so getMessageFactory can
        // tell a disconnected endpoint (DisconnectedException) from one never registered
        // (IllegalStateException).
        f_mapMsgFactory .put(endPoint, DISCONNECTED_ENDPOINT_FACTORY);

        f_control.getCacheService().onConnectionEvent( endPoint.getCanonicalName(), false);

        return fParticipantEndPoint;
        }

    public Protocol.MessageFactory getMessageFactory()
        {
        // Always the version 1 factory, independent of any endpoint.
        return f_protocol.getMessageFactory(1);
        }

    public Protocol.MessageFactory getMessageFactory(EndPoint endPoint)
        {
        Protocol.MessageFactory messageFactory = f_mapMsgFactory.get(endPoint);
        if (messageFactory == null)
            {
            throw new IllegalStateException("MessageFactory not registered for " + endPoint);
            }
        else if (messageFactory == DISCONNECTED_ENDPOINT_FACTORY)
            {
            throw new DisconnectedException(String.format("EndPoint %s is disconnected", endPoint));
            }
        else
            {
            return messageFactory;
            }
        }

    public Protocol.MessageFactory getMessageFactory(String sParticipant)
        {
        // Throws DisconnectedException before the factory lookup when no live endpoint is cached
        // for the participant.
        EndPoint endPoint = getEndPoint(sParticipant);
        return getMessageFactory(endPoint);
        }

    public EndPoint getEndPoint(String sParticipant)
        {
        EndPoint endPoint = f_mapEndPoint.get(sParticipant);
        // Unlike ensureEndPoint, this never resolves; an absent or disconnected entry is reported
        // as an exception.
        if (endPoint == null || endPoint == DISCONNECTED_ENDPOINT)
            {
            throw new DisconnectedException(String.format("EndPoint for participant %s is disconnected", sParticipant));
            }
        else
            {
            return endPoint;
            }
        }

    public EndPoint getRegisteredEndPoint(String sParticipant)
        {
        EndPoint endPoint = f_mapEndPoint.get(sParticipant);
        // Returns null for both an absent and a disconnected entry and never throws.
        return (endPoint == DISCONNECTED_ENDPOINT ? null : endPoint);
        }

    /**
    * Attempts to find an {@link EndPoint} from the configured addresses
    * (tmb[s]://localhost:8908) of a {@link Participant} configured for
    * direct connection.
    *
    * @param sParticipant  the name of the Participant for whom we want an EndPoint
    *
    * @return an empty Set if sParticipant is not a valid Participant
    *         an empty Set if sParticipant is not configured for direct connect
    *         the possible EndPoints configured for direct connection.
    */
    public Set<EndPoint> getConfiguredDirectConnectEndPoints(String sParticipant)
        {
        Participant participant = f_control.getFederation().findParticipant(sParticipant);
        if (participant == null)
            {
            return Collections.emptySet();
            }
        String sDestination = f_control.getBackingMapManager().getDestination();
        if (!participant.isDirectConnect(sDestination))
            {
            return Collections.emptySet();
            }
        ParameterizedBuilder<SocketAddressProvider> bldrSockAddrProv =
                participant.getAddressProviderBuilder(sDestination);
        if (bldrSockAddrProv == null)
            {
            return Collections.emptySet();
            }
        // A new provider is realized on each call, separate from the one ensureEndPoint keeps, and
        // drained fully; nothing is claimed or connected.
        SocketAddressProvider provider = bldrSockAddrProv.realize(null,
                f_control.getCacheService().getContextClassLoader(),
                null);

        Set<EndPoint> setEndPoint = new HashSet<>();
        SocketAddress addr;
        while ((addr = provider.getNextAddress()) != null)
            {
            // Collecting into a set drops addresses that resolve to the same EndPoint.
            setEndPoint.add(resolveDirectConnectEndPoint(addr));
            }
        return setEndPoint;
        }

    /**
     * Builds the same tmb or tmbs URI form as the loop in ensureEndPoint, so both must change
     * together to keep resolved endpoints equal.
     */
    private EndPoint resolveDirectConnectEndPoint(SocketAddress addr)
        {
        String sSocketAddress;
        String sEndPointScheme;
        if (addr instanceof InetSocketAddress32)
            {
            InetSocketAddress32 inetsockaddr = (InetSocketAddress32) addr;
            sSocketAddress = inetsockaddr.getAddress().getHostAddress() + ':' + inetsockaddr.getPort();
            }
        else if (addr instanceof InetSocketAddress)
            {
            InetSocketAddress inetsockaddr = (InetSocketAddress) addr;
            sSocketAddress = inetsockaddr.getAddress().getHostAddress() + ':' + inetsockaddr.getPort();
            }
        else
            {
            sSocketAddress = addr.toString();
            }
        sEndPointScheme = f_control.getBackingMapManager().getSocketProvider()
                instanceof SSLSocketProvider ? "tmbs" : "tmb";
        return f_depot.resolveEndPoint(sEndPointScheme + "://" + sSocketAddress);
        }

    /**
     * Writes under the same per-participant lock as ensureEndPoint so it cannot interleave with a
     * resolution in progress; the reverse maps and bus connection are left untouched.
     */
    public void setEndPoint(String sParticipant, EndPoint endPoint)
        {
        try
            {
            ((SegmentedConcurrentMap) f_mapEndPoint).lock(sParticipant, -1L);
            f_mapEndPoint.put(sParticipant, endPoint);
            }
        finally
            {
            ((SegmentedConcurrentMap) f_mapEndPoint).unlock(sParticipant);
            }
        }

    public int getConnectionCount()
        {
        // Counts entries in the endpoint-to-participant map, which includes NULL_ENDPOINT when it
        // has been registered.
        return f_mapParticipant.size();
        }

    public Set<EndPoint> getBusEndpoints()
        {
          // A SocketMessageBus reports its own peers; any other bus falls back to the endpoints
          // mapped to participants.
          return f_bus instanceof SocketMessageBus ?
                  ((SocketMessageBus) f_bus).getPeerEndPoints() : f_mapParticipant.keySet();
        }

    public EndPoint getLocalEndPoint()
        {
        return f_bus.getLocalEndPoint();
        }

    public String getVerboseState()
        {
        // Diagnostic dump of the three maps; the service map is shared by all instances, not only
        // this one.
        return String.format("EndPoint Manager%n----------------%nParticipant->EndPoint: %s%n"
                   + "EndPoint->Participant: %s%nEndPoint->Service: %s%n",
                f_mapEndPoint, f_mapParticipant, MAP_SERVICE);
        }

    public FederatedCacheControl getControl()
        {
        return f_control;
        }

    // ----- inner class ----------------------------------------------------

    public static class WrapperSocketOptions
            implements SocketOptions
        {
        /**
         * Forwards every option to the delegate, changing only how reads of SO_KEEPALIVE are
         * reported.
         */
        public WrapperSocketOptions(SocketOptions delegate)
            {
            f_delegate = delegate;
            }

        public void setOption(int nOptID, Object oValue)
                throws SocketException
            {
            f_delegate.setOption(nOptID, oValue);
            }

        public Object getOption(int nOptID)
                throws SocketException
            {
            switch (nOptID)
                {
                case java.net.SocketOptions.SO_KEEPALIVE:
                    // report keep-alive as enabled when the delegate has no value for it
                    Object oValue = f_delegate.getOption(nOptID);
                    // For example, a delegate with no keep-alive value makes this return
                    // Boolean.TRUE, while an explicit Boolean.FALSE is passed through unchanged.
                    return oValue == null ? Boolean.TRUE : oValue;

                default:
                    return f_delegate.getOption(nOptID);
                }
            }

        protected final SocketOptions f_delegate;
        }

    // ----- data members ---------------------------------------------------

    private final FederatedCacheControl f_control;
    private final MessageBus            f_bus;
    private final Depot                 f_depot;
    private final Protocol              f_protocol;

    /**
     * Must stay a SegmentedConcurrentMap, because ensureEndPoint and setEndPoint cast it to use
     * per-key locks; values are a real endpoint or DISCONNECTED_ENDPOINT.
     */
    private final Map<String, EndPoint> f_mapEndPoint =
            new SegmentedConcurrentMap();

    /**
     * Per-participant provider resumed across ensureEndPoint calls; it is read and written there
     * while that participant's lock is held, so other participants' calls may change it at once.
     */
    private final Map<String, SocketAddressProvider> f_mapAddressProvider =
            new ConcurrentHashMap<>();

    /**
     * Reverse map used for participant names, connection counts and the fallback bus peer set;
     * entries are removed on disconnect.
     */
    private final Map<EndPoint, String> f_mapParticipant =
            new ConcurrentHashMap<EndPoint, String>();

    /**
     * After a disconnect the value is DISCONNECTED_ENDPOINT_FACTORY rather than absent.
     */
    private final Map<EndPoint, Protocol.MessageFactory> f_mapMsgFactory =
            new ConcurrentHashMap<EndPoint, Protocol.MessageFactory>();

    // mapping of EndPoint to the name of the service that owns it
    private static final Map<EndPoint, String> MAP_SERVICE = new ConcurrentHashMap<EndPoint, String>();
    /**
     * Sentinel whose canonical name is null; it has no equals override, so both equals and ==
     * checks against it match only this instance.
     */
    private static final EndPoint DISCONNECTED_ENDPOINT = new EndPoint()
        {
            public String getCanonicalName()
                {
                return null;
                }

            public String toString()
                {
                return "DISCONNECTED_ENDPOINT";
                }
        };

    /**
     * Every method throws; getMessageFactory never hands it out because it checks for it by
     * identity first.
     */
    private static final Protocol.MessageFactory DISCONNECTED_ENDPOINT_FACTORY = new Protocol.MessageFactory()
        {
            public Protocol getProtocol()
                {
                throw new UnsupportedOperationException();
                }

            public int getVersion()
                {
                throw new UnsupportedOperationException();
                }

            public Message createMessage(int nType)
                {
                throw new UnsupportedOperationException();
                }
        };

    /**
     * Public placeholder endpoint; registerEndPoint records it but fires no connection event for
     * it.
     */
    public static final EndPoint NULL_ENDPOINT = new EndPoint()
        {
            public String getCanonicalName()
                {
                return "NULL_ENDPOINT";
                }

            @Override
            public String toString()
                {
                return "NULL_ENDPOINT";
                }
        };
    }
