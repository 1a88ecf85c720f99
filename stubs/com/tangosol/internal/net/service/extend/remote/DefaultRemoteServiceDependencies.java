// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.internal.net.service.extend.remote;

import com.tangosol.internal.net.service.peer.initiator.DefaultTcpInitiatorDependencies;

/**
 * The settings of a client of a remote service.
 */
public class DefaultRemoteServiceDependencies
    {
    /**
     * @return the name of the remote cluster
     */
    public String getRemoteClusterName()
        {
        return m_sRemoteCluster;
        }

    /**
     * @param sName  the name of the remote cluster
     */
    public void setRemoteClusterName(String sName)
        {
        m_sRemoteCluster = sName;
        }

    /**
     * @return the name of the remote service
     */
    public String getRemoteServiceName()
        {
        return m_sRemoteService;
        }

    /**
     * @param sName  the name of the remote service
     */
    public void setRemoteServiceName(String sName)
        {
        m_sRemoteService = sName;
        }

    /**
     * @return the connection settings
     */
    public DefaultTcpInitiatorDependencies getInitiatorDependencies()
        {
        return m_depsInitiator;
        }

    /**
     * @param deps  the connection settings
     */
    public void setInitiatorDependencies(DefaultTcpInitiatorDependencies deps)
        {
        m_depsInitiator = deps;
        }

    // ----- data members ---------------------------------------------------

    private String m_sRemoteCluster;

    private String m_sRemoteService;

    private DefaultTcpInitiatorDependencies m_depsInitiator;
    }
