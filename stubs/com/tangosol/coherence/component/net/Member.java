// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.component.net;

import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;

import java.io.IOException;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.util.Objects;

/**
 * A cluster member: its id within the cluster, its cluster's name and the process it runs in.
 * Travels as POF type 160 and through Java serialization.
 */
public class Member
        implements com.tangosol.net.Member, PortableObject, Serializable
    {
    /**
     * Construct a Member (for POF).
     */
    public Member()
        {
        }

    /**
     * Construct the member of this process.
     *
     * @param nId           the member id
     * @param sClusterName  the cluster name
     */
    public Member(int nId, String sClusterName)
        {
        m_nId          = nId;
        m_sClusterName = sClusterName;
        m_sProcess     = ManagementFactory.getRuntimeMXBean().getName();
        }

    @Override
    public int getId()
        {
        return m_nId;
        }

    @Override
    public String getClusterName()
        {
        return m_sClusterName;
        }

    // ----- PortableObject interface ----------------------------------------

    @Override
    public void readExternal(PofReader in)
            throws IOException
        {
        m_nId          = in.readInt(0);
        m_sClusterName = in.readString(1);
        m_sProcess     = in.readString(2);
        }

    @Override
    public void writeExternal(PofWriter out)
            throws IOException
        {
        out.writeInt(0, m_nId);
        out.writeString(1, m_sClusterName);
        out.writeString(2, m_sProcess);
        }

    // ----- Object methods --------------------------------------------------

    @Override
    public boolean equals(Object o)
        {
        if (!(o instanceof Member))
            {
            return false;
            }
        Member that = (Member) o;
        return m_nId == that.m_nId && Objects.equals(m_sClusterName, that.m_sClusterName)
               && Objects.equals(m_sProcess, that.m_sProcess);
        }

    @Override
    public int hashCode()
        {
        return Objects.hash(m_nId, m_sClusterName);
        }

    @Override
    public String toString()
        {
        return "Member(Id=" + m_nId + ", ClusterName=" + m_sClusterName + ", Process=" + m_sProcess + ')';
        }

    // ----- data members ----------------------------------------------------

    private int    m_nId;
    private String m_sClusterName;
    private String m_sProcess;
    }
