package com.tangosol.coherence.transaction.internal.storage;

/**
 * Names a logical transactional table and the service that holds it.
 */
public interface TableInfo
    {
    }
