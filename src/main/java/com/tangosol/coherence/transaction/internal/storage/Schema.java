package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.net.Member;
import com.tangosol.net.NamedCache;
import com.tangosol.net.PartitionedService;
import com.tangosol.net.partition.SimplePartitionKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The tables of a transactional service, as caches of its partitioned service: per logical table
 * a values table (row versions by {@link XidSyntheticKey}) and a versions table (the commit version
 * of each committed row version), and one recovery table (a departed member to the member that
 * claimed its recovery).
 */
public class Schema
    {
    /**
     * Construct a Schema.
     *
     * @param service    the partitioned service that holds the tables
     * @param setTables  the logical table names
     */
    public Schema(PartitionedService service, Set<String> setTables)
        {
        f_service   = service;
        f_setTables = Collections.unmodifiableSet(new LinkedHashSet<>(setTables));
        }

    /**
     * Return the recovery table.
     *
     * @return the recovery table
     */
    public NamedCache getRecoveryTable()
        {
        return f_service.ensureCache(RECOVERY_TABLE, null);
        }

    /**
     * Return one key per partition, so that invoking on them reaches every storage member.
     *
     * @return the partition keys
     */
    public Collection getPartitionSetKeys()
        {
        int          cPartitions = f_service.getPartitionCount();
        List<Object> listKeys    = new ArrayList<>(cPartitions);

        for (int i = 0; i < cPartitions; i++)
            {
            listKeys.add(SimplePartitionKey.getPartitionKey(i));
            }
        return listKeys;
        }

    /**
     * Return the local member.
     *
     * @return the local member
     */
    public Member getLocalMember()
        {
        return f_service.getCluster().getLocalMember();
        }

    /**
     * Return the logical table names.
     *
     * @return the read-only table names
     */
    public Set<String> getLogicalTableNames()
        {
        return f_setTables;
        }

    /**
     * Return the values table of a logical table.
     *
     * @param sTable  the logical table name
     * @param loader  the class loader
     *
     * @return the values table
     */
    public NamedCache getValuesTableByName(String sTable, ClassLoader loader)
        {
        return f_service.ensureCache(VALUES_PREFIX + sTable, loader);
        }

    /**
     * Return the versions table of a logical table.
     *
     * @param sTable  the logical table name
     * @param loader  the class loader
     *
     * @return the versions table
     */
    public NamedCache getVersionsTableByName(String sTable, ClassLoader loader)
        {
        return f_service.ensureCache(VERSIONS_PREFIX + sTable, loader);
        }

    // ----- constants and data members -------------------------------------

    /**
     * The cache name of the recovery table.
     */
    private static final String RECOVERY_TABLE = "tx-recovery";

    /**
     * The cache name prefix of the values tables.
     */
    private static final String VALUES_PREFIX = "tx-values-";

    /**
     * The cache name prefix of the versions tables.
     */
    private static final String VERSIONS_PREFIX = "tx-versions-";

    /**
     * The service that holds the tables.
     */
    private final PartitionedService f_service;

    /**
     * The logical table names.
     */
    private final Set<String> f_setTables;
    }
