package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.coherence.transaction.internal.storage.Session;

/**
 * A transaction of a transactional service: its id, the rows it wrote (its session) and how it
 * ends.
 */
public interface Transaction
    {
    /**
     * Set the version at which the transaction commits.
     *
     * @param lVersion  the commit version
     */
    void setCommitVersion(long lVersion);

    /**
     * Commit: the rows the transaction locked become committed at its commit version and the
     * locks are released.
     */
    void commit();

    /**
     * Roll back: the rows the transaction wrote are dropped and the locks are released.
     */
    void rollback();

    /**
     * @return the transaction id
     */
    TransactionId getXid();

    /**
     * @return the rows the transaction wrote
     */
    Session getSession();
    }
