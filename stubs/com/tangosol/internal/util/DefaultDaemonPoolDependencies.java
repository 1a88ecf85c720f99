// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.internal.util;

import com.tangosol.net.Guardian;

/**
 * The settings of a daemon pool: its name. The stand-in pool's thread is neither guarded nor
 * grouped, so the guardian and thread group are not kept.
 */
public class DefaultDaemonPoolDependencies
    {
    /**
     * Set the guardian of the pool's threads.
     */
    public void setGuardian(Guardian guardian)
        {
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
     * Set the thread group of the pool's threads.
     */
    public void setThreadGroup(ThreadGroup group)
        {
        }

    // ----- data members ---------------------------------------------------

    private String m_sName;
    }
