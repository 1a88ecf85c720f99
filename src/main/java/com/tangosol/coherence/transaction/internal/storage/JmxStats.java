package com.tangosol.coherence.transaction.internal.storage;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The transactional statistics of a member for one service.
 */
public class JmxStats
    {
    /**
     * Count one transaction finished by recovery.
     */
    public void incrementRecoveredCount()
        {
        f_cRecovered.incrementAndGet();
        }

    /**
     * Return the number of transactions finished by recovery.
     *
     * @return the count
     */
    public long getRecoveredCount()
        {
        return f_cRecovered.get();
        }

    // ----- data members ---------------------------------------------------

    /**
     * The number of transactions finished by recovery.
     */
    private final AtomicLong f_cRecovered = new AtomicLong();
    }
