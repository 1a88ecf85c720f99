/*
 * Defines the handshake request one federation participant sends to another, carrying a request
 * id, the current and oldest protocol versions, a cluster name and a cluster member, plus the
 * nested Result that describes the reply. Both types serialize through POF with fixed property
 * indices. When no member was set, both write the local member in its place, or null if the
 * cluster names differ. Processing hands the request, with the caller's continuation, to the
 * control object's onConnectRequest.
 */
package com.tangosol.internal.federation.protocol;

import com.oracle.common.base.Continuation;
import com.tangosol.io.AbstractEvolvable;
import com.tangosol.io.pof.EvolvablePortableObject;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.Member;
import com.tangosol.net.messaging.Message;
import com.tangosol.net.messaging.Request;
import com.tangosol.net.messaging.Response;

import java.io.IOException;

/**
 * A request to connect to a federation participant, carrying the protocol
 * versions, the cluster name and the cluster member.
 *
 */
@SuppressWarnings("unused")
public class ConnectRequest
        extends AbstractFederationMessage
        implements Request
    {
    // ----- Request Interface ----------------------------------------------

    @Override
    public int getTypeId()
        {
        // Type id 430 identifies this message; the nested Result uses 431 and ReplicateAckMessage
        // 433, so each id must stay distinct.
        return TYPE_ID;
        }

    /**
     * The id and status below satisfy the Request contract. The status field is transient and is
     * never written or read by the POF methods, so a deserialized request starts with a null
     * status.
     */
    @Override
    public long getId()
        {
        return m_nRequestId;
        }

    @Override
    public void setId(long nId)
        {
        m_nRequestId = nId;
        }

    @Override
    public Request.Status getStatus()
        {
        return m_status;
        }

    @Override
    public void setStatus(Status status)
        {
        m_status = status;
        }

    @Override
    public Response ensureResponse()
        {
        // Always throws UnsupportedOperationException; this request never builds a response object
        // itself.
        throw new UnsupportedOperationException();
        }

    public String getClusterName()
        {
        return m_sCluster;
        }

    public void setClusterName(String sClusterName)
        {
        m_sCluster = sClusterName;
        }

    public void setCurrentVersion(int nCurrentVersion)
        {
        m_nCurrentVersion = nCurrentVersion;
        }

    public void setSupportedVersion(int nSupportedVersion)
        {
        m_nSupportedVersion = nSupportedVersion;
        }

    public int getCurrentVersion()
        {
        return m_nCurrentVersion;
        }

    public int getSupportedVersion()
        {
        return m_nSupportedVersion;
        }

    /**
     * Returns the member that was set or deserialized. If there is none, it falls back to the
     * local cluster member, but only when that member's cluster name equals m_sCluster ignoring
     * case. For example, with m_sCluster "east" and a local cluster named "EAST", the local member
     * is cached in m_member and returned. With "west", null is returned and nothing is cached, so
     * the next call repeats the lookup.
     */
    public Member getMember()
        {
        Member member = m_member;
        if (member == null)
            {
            member = CacheFactory.getCluster().getLocalMember();

            // If the source cluster cannot match one of our member
            // attributes, like cluster name, short-circuit doing anything further
            if (member.getClusterName().compareToIgnoreCase(m_sCluster) != 0)
                {
                member = null;
                }
            else
                {
                m_member = member;
                }
            }
        return member;
        }

    /**
     * Package-private; FederationProtocolPofSerializers uses it to install the member it read.
     * Setting null re-enables the local-member fallback in getMember.
     */
    void setMember(Member member)
        {
        m_member = member;
        }

    // ----- Message interface ----------------------------------------------

    @Override
    public void process(Continuation<Message> continuation)
        {
        // Passes this request and the caller's continuation unchanged to the control object's
        // onConnectRequest.
        getControl().onConnectRequest(this, continuation);
        }

    // ----- PortableObject interface ---------------------------------------

    @Override
    public void readExternal(PofReader in) throws IOException
        {
        // Indices 0 to 4 must match writeExternal and ConnectRequestSerializer, in ascending order
        // as POF requires.
        m_nRequestId      = in.readLong(0);
        m_nCurrentVersion = in.readInt(1);
        m_nSupportedVersion = in.readInt(2);
        m_sCluster        = in.readString(3);
        m_member          = in.readObject(4);
        }

    @Override
    public void writeExternal(PofWriter out) throws IOException
        {
        out.writeLong(0, m_nRequestId);
        out.writeInt(1, m_nCurrentVersion);
        out.writeInt(2, m_nSupportedVersion);
        out.writeString(3, m_sCluster);
        // Writes getMember() rather than the field, so a request with no member set goes out
        // carrying the local member, or null if the cluster names differ. This call can also cache
        // the local member as a side effect.
        out.writeObject(4, getMember());
        }

    // ----- Object interface -----------------------------------------------

    @Override
    public String toString()
        {
        // Prints the field m_member directly, so it shows null until a member is set, read or
        // cached by getMember.
        return "ConnectRequest{" +
               "RequestId=" + m_nRequestId +
               ", CurrentVersion=" + m_nCurrentVersion +
               ", SupportedVersion=" + m_nSupportedVersion +
               ", ClusterName=" + m_sCluster +
               ", Member=" + m_member +
               '}';
        }

    // ----- inner class: Result --------------------------------------------

    /**
     * Result describes the initial connection status from the federation participant.
     */
    @SuppressWarnings("unused")
    public static class Result
            extends AbstractEvolvable
            implements EvolvablePortableObject
        {
        public void setClusterName(String sCluster)
            {
            m_sCluster = sCluster;
            }

        public void setProtocolVersion(int nProtocolVersion)
            {
            m_nProtocolVersion = nProtocolVersion;
            }

        public void setServiceName(String sService)
            {
            m_sService = sService;
            }

        public String getClusterName()
            {
            return m_sCluster;
            }

        /**
         * Same fallback as the outer getMember: the local member is used and cached only when its
         * cluster name matches m_sCluster ignoring case. Otherwise null is returned and nothing is
         * cached.
         */
        public Member getMember()
            {
            Member member = m_member;
            if (member == null)
                {
                member = CacheFactory.getCluster().getLocalMember();
                // If the source cluster cannot match one of our member
                // attributes, like cluster name, short-circuit doing anything further
                if (member.getClusterName().compareToIgnoreCase(m_sCluster) != 0)
                    {
                    member = null;
                    }
                else
                    {
                    m_member = member;
                    }
                }
            return member;
            }

        /**
         * Package-private; the Result serializer installs the member it validated through this
         * setter.
         */
        void setMember(Member member)
            {
            m_member = member;
            }

        public int getProtocolVersion()
            {
            return m_nProtocolVersion;
            }

        public String getServiceName()
            {
            return m_sService;
            }

        // ----- Evolvable interface ----------------------------------------

        @Override
        public int getImplVersion()
            {
            // Reports POF_VERSION, 1, as the implementation version used for evolvable POF
            // handling.
            return POF_VERSION;
            }

        // ----- PortableObject interface -----------------------------------

        @Override
        public void readExternal(PofReader in) throws IOException
            {
            // The property order cluster, protocol version, member, service must match
            // writeExternal and ConnectRequestResultSerializer.
            m_sCluster         = in.readString(0);
            m_nProtocolVersion = in.readInt(1);
            m_member           = in.readObject(2);
            m_sService         = in.readString(3);
            }

        @Override
        public void writeExternal(PofWriter out) throws IOException
            {
            out.writeString(0, m_sCluster);
            out.writeInt(1, m_nProtocolVersion);
            // As in the outer class, this writes the resolved member, which may be the local
            // member or null, rather than the raw field.
            out.writeObject(2, getMember());
            out.writeString(3, m_sService);
            }

        // ----- Object interface -------------------------------------------

        @Override
        public String toString()
            {
            return "Result{" +
                "cluster=" + m_sCluster +
                ", service=" + m_sService +
                ", ProtocolVersion=" + m_nProtocolVersion +
                ", member=" + m_member +
                '}';
            }

        // ----- data members -----------------------------------------------

        /**
         * The name of the destination cluster.
         */
        private String m_sCluster;
        /**
         * The name of the destination federation participant service.
         */
        private String m_sService;
        /**
         * The protocol version the consumer will use.
         */
        private int m_nProtocolVersion;
        /**
         * The destination cluster member.
         */
        private Member m_member;

        /**
         * Type id of Result, one above the outer request's 430.
         */
        public static final int TYPE_ID = 431;

        private static final int POF_VERSION = 1;
        }

    // ----- data members ---------------------------------------------------

    /**
     * The request-response status
     */
    private transient Status m_status;
    /**
     * The request id.
     */
    private long m_nRequestId;
    /**
     * The current destination cluster protocol version.
     */
    private int m_nCurrentVersion;
    /**
     * The minimum destination cluster protocol version.
     */
    private int m_nSupportedVersion;
    /**
     * The destination cluster name.
     */
    private String m_sCluster;
    /**
     * The cluster member.
     */
    private Member m_member;

    public static final int TYPE_ID = 430;

    }
