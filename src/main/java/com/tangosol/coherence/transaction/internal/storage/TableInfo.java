package com.tangosol.coherence.transaction.internal.storage;

/**
 * Names a logical transactional table and the service that holds it.
 */
public interface TableInfo
    {
    /**
     * @return the logical table name
     */
    String getTableName();

    /**
     * @return the service name
     */
    String getServiceName();
    }
