// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.internal.util;

import com.tangosol.net.Guardian;

/**
 * The settings of a daemon pool: its guardian, name and thread group.
 */
public class DefaultDaemonPoolDependencies
    {
    /**
     * Create empty settings.
     */
    public DefaultDaemonPoolDependencies()
        {
        }

    /**
     * Return the guardian of the pool's threads.
     */
    public Guardian getGuardian()
        {
        return m_guardian;
        }

    /**
     * Set the guardian of the pool's threads.
     */
    public void setGuardian(Guardian guardian)
        {
        m_guardian = guardian;
        }

    /**
     * Return the pool's name.
     */
    public String getName()
        {
        return m_sName;
        }

    /**
     * Set the pool's name.
     */
    public void setName(String sName)
        {
        m_sName = sName;
        }

    /**
     * Return the thread group of the pool's threads.
     */
    public ThreadGroup getThreadGroup()
        {
        return m_group;
        }

    /**
     * Set the thread group of the pool's threads.
     */
    public void setThreadGroup(ThreadGroup group)
        {
        m_group = group;
        }

    // ----- data members ---------------------------------------------------

    private Guardian    m_guardian;

    private String      m_sName;

    private ThreadGroup m_group;
    }
