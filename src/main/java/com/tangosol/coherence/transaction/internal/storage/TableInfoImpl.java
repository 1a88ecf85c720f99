package com.tangosol.coherence.transaction.internal.storage;

/**
 * A plain {@link TableInfo}.
 */
public class TableInfoImpl
        implements TableInfo
    {
    /**
     * Construct a TableInfoImpl.
     *
     * @param sTable    the logical table name
     * @param sService  the service name
     */
    public TableInfoImpl(String sTable, String sService)
        {
        }
    }
