package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.coherence.transaction.internal.SimpleXid;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The locks a partition holds for unfinished transactions: per xid, the rows it has locked. A
 * transaction is a dependency of the partition while it holds a lock there.
 */
public class DependencyManager
    {
    /**
     * Return whether the transaction still holds a lock in this partition.
     *
     * @param xid  the transaction
     *
     * @return true if it does
     */
    public boolean containsDependency(SimpleXid xid)
        {
        return f_mapLocks.containsKey(xid);
        }

    /**
     * Lock a row of a table for the transaction that wrote the key's version.
     *
     * @param sTable  the logical table name
     * @param key     the row version the transaction wrote
     */
    public void addDependency(String sTable, XidSyntheticKey key)
        {
        f_mapLocks.computeIfAbsent((SimpleXid) key.getXid(), x -> ConcurrentHashMap.newKeySet())
                .add(Map.entry(sTable, key));
        }

    /**
     * Release the lock on a row; the transaction stops being a dependency with its last lock.
     *
     * @param sTable  the logical table name
     * @param key     the row version the transaction wrote
     */
    public void removeDependency(String sTable, XidSyntheticKey key)
        {
        f_mapLocks.computeIfPresent((SimpleXid) key.getXid(), (xid, set) ->
            {
            set.remove(Map.entry(sTable, key));
            return set.isEmpty() ? null : set;
            });
        }

    // ----- data members ---------------------------------------------------

    /**
     * The locked rows (table name, row version) per transaction.
     */
    private final Map<SimpleXid, Set<Map.Entry<String, XidSyntheticKey>>> f_mapLocks = new ConcurrentHashMap<>();
    }
