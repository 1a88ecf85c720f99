/*
 * Handles one incoming federation connect request by agreeing on a protocol version, checking the
 * remote participant, and answering through a continuation. run() takes the lower of the two
 * current versions and builds a connect response. It calls validateConnectRequest only when that
 * version meets both sides' minimum supported versions. A null reason means acceptance: the
 * sender's endpoint is registered with the EndPointManager, a result carrying the local cluster
 * name, version and cache service name is set, and the requesting member is added under its
 * origin. Every outcome is logged and handed to the continuation exactly once.
 */
package com.tangosol.internal.federation.service;

import com.oracle.common.base.Continuation;
import com.oracle.common.base.Logger;
import com.oracle.common.net.InetAddresses;
import com.oracle.common.net.InetSocketAddress32;
import com.oracle.common.net.exabus.EndPoint;
import com.oracle.common.net.exabus.util.UrlEndPoint;
import com.tangosol.internal.federation.Federation;
import com.tangosol.internal.federation.participant.Participant;
import com.tangosol.internal.federation.protocol.ConnectRequest;
import com.tangosol.internal.federation.protocol.FederationResponse;
import com.tangosol.internal.federation.service.bus.EndPointManager;
import com.tangosol.internal.util.CoherenceMode;
import com.tangosol.io.internal.SerializationTelemetry;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.messaging.Message;
import com.tangosol.net.messaging.Protocol;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Locale;
import java.util.Set;

/**
 * Each instance holds a single request, its continuation and the shared endpoint manager, so one
 * run answers exactly that request.
 */
public class ConnectRequestHandler
        implements Runnable {
    public ConnectRequestHandler(ConnectRequest request, Continuation<Message> continuation,
                                 Protocol protocol, EndPointManager manager) {
        f_request      = request;
        f_continuation = continuation;
        f_protocol     = protocol;
        f_manager      = manager;
    }

    @Override
    public void run() {
        int nClientVersion = f_request.getCurrentVersion();
        int nClientSupported = f_request.getSupportedVersion();
        int nThisVersion = f_protocol.getCurrentVersion();
        int nThisSupported = f_protocol.getSupportedVersion();

        // For example, a client current version of 5 and a local current version of 3 give 3; that
        // passes if the minimums are client 2 and local 3, and fails if the client minimum is 4.
        int nVersion = Math.min(nClientVersion, nThisVersion);

        FederationResponse response = (FederationResponse) f_manager.getMessageFactory()
                .createMessage(FederationResponse.TYPE_ID);
        // Copying the request id ties the response to the request it answers.
        response.setRequestId(f_request.getId());

        if (nVersion >= nClientSupported && nVersion >= nThisSupported) {
            // A non-null string is the rejection reason and becomes the response result; null
            // means every check passed.
            String sFailure = validateConnectRequest(nVersion);

            if (sFailure != null) {
                response.setFailure(true);
                response.setResult(sFailure);
            }
            else {
                // register the sender as a valid endpoint
                f_manager.registerEndPoint(f_request.getClusterName(), f_request.getEndPoint(), nVersion);
                // The success result tells the remote side the local cluster name, the agreed
                // version and the cache service to use.
                ConnectRequest.Result result = new ConnectRequest.Result();
                result.setClusterName(getClusterName());
                result.setProtocolVersion(nVersion);
                result.setServiceName(f_manager.getControl().getCacheServiceName());
                response.setResult(result);

                // register the sender as a valid member only after the response is set
                if (f_request.getControl() != null && f_request.getClusterName() != null) {
                    // Make sure there is an origin for the requesting participant, and
                    // then add the participant's member.
                    f_request.getControl()
                            .ensureOrigin(f_request.getClusterName())
                            .addMember(f_request.getEndPoint(), f_request.getMember());
                    }
            }
        }
        else {
            // For example, a local range of 3 to 5 and a remote range of 6 to 8 give min(8, 5) =
            // 5, which is below the remote minimum of 6, so the reply reports both ranges.
            response.setFailure(true);
            response.setResult(String.format("This cluster supports versions %s to %s; remote cluster "
                                             + "supports versions %s to %s",
                                             nThisSupported, nThisVersion,
                                             nClientSupported, nClientVersion));
        }

        // A rejection logs the reason taken from the result; an acceptance logs the requesting
        // member instead.
        if (response.isFailure()) {
            Logger.warn(String.format("%s at %s rejected connection from Participant %s, with address %s: %s",
                                      f_manager.getControl().getCacheServiceName(),
                                      f_manager.getLocalEndPoint(),
                                      f_request.getClusterName(),
                                      f_request.getEndPoint(),
                                      response.getResult()));
        }
        else {
            Logger.info(String.format("%s at %s accepted connection from Participant %s, Member=%s, with address %s",
                                      f_manager.getControl().getCacheServiceName(),
                                      f_manager.getLocalEndPoint(),
                                      f_request.getClusterName(),
                                      f_request.getMember(),
                                      f_request.getEndPoint()));
        }

        // The continuation is reached on every branch and only after registration and logging, so
        // the requester always gets exactly one response.
        f_continuation.proceed(response);
    }

    /**
     * Reads the name of the running cluster through CacheFactory; as a protected method it can be
     * overridden.
     */
    protected String getClusterName() {
        return CacheFactory.getCluster().getClusterName();
    }

    /**
     * Returns null to accept, or a reason string to reject; the checks run in a fixed order and
     * the first one that fails decides the message.
     */
    protected String validateConnectRequest(int nVersion) {
        int    nClientSupported = f_request.getSupportedVersion();
        int    nThisSupported   = f_protocol.getSupportedVersion();

        // The version check is repeated here so the method gives the same answer when it is called
        // on its own.
        if (nVersion >= nClientSupported && nVersion >= nThisSupported) {
            String sCluster = f_request.getClusterName();

            // A null, empty or whitespace-only name skips every other check and yields "Remote
            // cluster name is required".
            if (sCluster != null && !sCluster.trim().isEmpty()) {
                String sLocalCluster = getClusterName();

                // The comparison is exact and case-sensitive, so a remote cluster may not reuse
                // the local name.
                if (sCluster.equals(sLocalCluster)) {
                    return String.format("Remote cluster name '%s' must not match the local cluster name", sCluster);
                }

                Federation     federation  = f_manager.getControl().getFederation();
                // A missing federation is handled the same way as a participant that is not
                // configured.
                Participant    participant = federation == null ? null : federation.findParticipant(sCluster);

                if (participant == null) {
                    return String.format("Remote cluster '%s' is not configured as a federation participant", sCluster);
                }
                if (participant.getType() != Participant.Type.CLUSTER) {
                    return String.format("Remote participant '%s' is configured as %s, not CLUSTER", sCluster,
                                         participant.getType());
                }

                EndPoint endPoint = f_request.getEndPoint();

                if (endPoint == null) {
                    return String.format("Remote cluster '%s' did not provide an endpoint", sCluster);
                }

                // An endpoint already mapped to a participant may only assert that same name; an
                // unmapped endpoint passes this check.
                String sMappedParticipant = f_manager.getParticipantName(endPoint);

                if (sMappedParticipant != null && !sMappedParticipant.equals(sCluster)) {
                    return String.format("Remote endpoint %s is already mapped to participant '%s' "
                                         + "and cannot assert participant '%s'", endPoint, sMappedParticipant,
                                         sCluster);
                }

                // When direct-connect endpoints are configured, the actual endpoint must match one
                // of them; a null or empty set falls through to the unverified-endpoint policy.
                Set<EndPoint> setExpected = f_manager.getConfiguredDirectConnectEndPoints(sCluster);

                if (setExpected != null && !setExpected.isEmpty()) {
                    for (EndPoint endPointConfigured : setExpected) {
                        if (isEquivalentEndPoint(endPointConfigured, endPoint)) {
                            return null;
                        }
                    }
                    return String.format("Remote cluster '%s' connected from endpoint %s but direct-connect "
                                         + "configuration expects one of %s", sCluster, endPoint, setExpected);
                }

                return validateUnverifiedEndPoint(sCluster, endPoint);
            }

            return "Remote cluster name is required";
        }

        return String.format("This cluster supports versions %s to %s; remote cluster supports "
                             + "versions %s to %s", nThisSupported, f_protocol.getCurrentVersion(),
                             nClientSupported, f_request.getCurrentVersion());
    }

    /**
     * Rejects with the message when security hardening is enabled; otherwise it records a
     * telemetry check, logs a warning naming the current mode, and accepts by returning null.
     */
    protected String validateUnverifiedEndPoint(String sCluster, EndPoint endPoint) {
        String sMessage = String.format("No verified federation endpoint is registered for Participant "
                + "%s at %s", sCluster, endPoint);

        if (CoherenceMode.isSecurityHardeningEnabled()) {
            return sMessage;
        }

        CoherenceMode mode = CoherenceMode.current();
        SerializationTelemetry.recordPofCheck("would_reject",
                "federation-unverified-endpoint",
                ConnectRequest.TYPE_ID);
        Logger.warn(sMessage + "; security hardening is disabled, so "
                    + "this connection is allowed after configured-participant validation. mode="
                    + mode.name().toLowerCase(Locale.ROOT));
        return null;
    }

    /**
     * Plain equality is tried first. Two URL endpoints with different types or protocols never
     * match. With the same protocol, they match only when both addresses resolve, the ports are
     * equal, and both hosts are local peer addresses. For example, a configured local address on
     * port 7574 and an actual local interface on port 7574 match, but a non-local host on 7574
     * does not.
     */
    protected boolean isEquivalentEndPoint(EndPoint endPointExpected, EndPoint endPointActual) {
        if (endPointExpected.equals(endPointActual)) {
            return true;
        }

        if (endPointExpected instanceof UrlEndPoint && endPointActual instanceof UrlEndPoint) {
            UrlEndPoint pointExpected = (UrlEndPoint) endPointExpected;
            UrlEndPoint pointActual   = (UrlEndPoint) endPointActual;
            if (!pointExpected.getProtocol().equals(pointActual.getProtocol())) {
                return false;
            }

            EndpointAddress addressExpected = EndpointAddress.from(pointExpected.getAddress());
            EndpointAddress addressActual   = EndpointAddress.from(pointActual.getAddress());

            return addressExpected != null && addressActual != null
                && addressExpected.f_nPort == addressActual.f_nPort
                && isLocalPeerAddress(addressExpected.f_addr)
                && isLocalPeerAddress(addressActual.f_addr);
        }

        return false;
    }

    /**
     * The wildcard address is excluded even where InetAddresses.isLocalAddress would accept it,
     * and a null address never counts as local.
     */
    private static boolean isLocalPeerAddress(InetAddress addr) {
        return addr != null && !addr.isAnyLocalAddress() && InetAddresses.isLocalAddress(addr);
    }

    /**
     * Reduces the two supported socket address types to a plain host and port pair, so
     * isEquivalentEndPoint can compare them.
     */
    private static class EndpointAddress {

        EndpointAddress(InetAddress addr, int nPort) {
            f_addr = addr;
            f_nPort = nPort;
        }

        /**
         * Any other SocketAddress type yields null, which makes isEquivalentEndPoint return false.
         */
        static EndpointAddress from(SocketAddress address) {
            if (address instanceof InetSocketAddress32) {
                InetSocketAddress32 address32 = (InetSocketAddress32) address;
                return new EndpointAddress(address32.getAddress(), address32.getPort());
            }

            if (address instanceof InetSocketAddress) {
                InetSocketAddress addressInet = (InetSocketAddress) address;
                return new EndpointAddress(addressInet.getAddress(), addressInet.getPort());
            }

            return null;
        }

        private final InetAddress f_addr;

        private final int f_nPort;
    }

    /**
     * All four collaborators are set once in the constructor and are never reassigned.
     */
    private final ConnectRequest        f_request;
    private final Continuation<Message> f_continuation;
    private final Protocol              f_protocol;
    private final EndPointManager       f_manager;
}
