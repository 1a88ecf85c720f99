package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.internal.storage.Schema;
import com.tangosol.net.PartitionedService;
import com.tangosol.net.Service;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * What a transactional service keeps on this member: the partitioned service under it, its
 * tables, its xid blocks and its thread pool; registered by service name.
 */
public class ServiceContext
    {
    /**
     * Construct a ServiceContext.
     *
     * @param service    the partitioned service that holds the tables
     * @param setTables  the logical table names
     * @param pool       the service's thread pool
     */
    public ServiceContext(PartitionedService service, Set<String> setTables, Executor pool)
        {
        f_service    = service;
        f_schema     = new Schema(service, setTables);
        f_pool       = pool;
        f_xidManager = new XidManager();
        }

    /**
     * Register a context under its service name, replacing any earlier one.
     *
     * @param context  the context
     *
     * @return the context
     */
    public static ServiceContext register(ServiceContext context)
        {
        s_mapContexts.put(context.getServiceName(), context);
        return context;
        }

    /**
     * Return the context registered for a service.
     *
     * @param sServiceName  the service name
     *
     * @return the context, or null
     */
    public static ServiceContext getContext(String sServiceName)
        {
        return s_mapContexts.get(sServiceName);
        }

    /**
     * @return true if this member stores the service's partitions
     */
    public boolean isStorageEnabled()
        {
        return f_service.getOwnershipEnabledMembers().contains(f_service.getCluster().getLocalMember());
        }

    /**
     * @return true if any member stores the service's partitions
     */
    public boolean hasOwnershipEnabledMembers()
        {
        return !f_service.getOwnershipEnabledMembers().isEmpty();
        }

    /**
     * @return the service's thread pool
     */
    public Executor getThreadPool()
        {
        return f_pool;
        }

    /**
     * @return the service name
     */
    public String getServiceName()
        {
        return f_service.getInfo().getServiceName();
        }

    /**
     * @return the xid manager
     */
    public XidManager getXidManager()
        {
        return f_xidManager;
        }

    /**
     * @return the tables
     */
    public Schema getSchema()
        {
        return f_schema;
        }

    /**
     * @return the partitioned service
     */
    public Service getService()
        {
        return f_service;
        }

    // ----- data members ---------------------------------------------------

    /**
     * The contexts by service name.
     */
    private static final Map<String, ServiceContext> s_mapContexts = new ConcurrentHashMap<>();

    /**
     * The partitioned service.
     */
    private final PartitionedService f_service;

    /**
     * The tables.
     */
    private final Schema f_schema;

    /**
     * The thread pool.
     */
    private final Executor f_pool;

    /**
     * The xid manager.
     */
    private final XidManager f_xidManager;
    }
