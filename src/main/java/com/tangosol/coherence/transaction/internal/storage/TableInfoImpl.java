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
        f_sTable   = sTable;
        f_sService = sService;
        }

    @Override
    public String getTableName()
        {
        return f_sTable;
        }

    @Override
    public String getServiceName()
        {
        return f_sService;
        }

    // ----- data members ---------------------------------------------------

    /**
     * The logical table name.
     */
    private final String f_sTable;

    /**
     * The service name.
     */
    private final String f_sService;
    }
