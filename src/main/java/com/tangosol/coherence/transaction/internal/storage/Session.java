package com.tangosol.coherence.transaction.internal.storage;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The rows a transaction has written, as {@link XidSyntheticKey}s per logical table.
 */
public class Session
    {
    /**
     * Record that the transaction wrote the given rows of a table.
     *
     * @param sTable   the logical table name
     * @param setKeys  the {@link XidSyntheticKey}s of the rows
     */
    public synchronized void recordSyntheticKeys(String sTable, Set setKeys)
        {
        f_mapKeys.computeIfAbsent(sTable, s -> new HashSet<>()).addAll(setKeys);
        }

    /**
     * Return the recorded rows per logical table.
     *
     * @return a read-only map of table name to its {@link XidSyntheticKey}s
     */
    public Map<String, Set<XidSyntheticKey>> getSyntheticKeys()
        {
        return Collections.unmodifiableMap(f_mapKeys);
        }

    // ----- data members ---------------------------------------------------

    /**
     * The rows per logical table.
     */
    private final Map<String, Set<XidSyntheticKey>> f_mapKeys = new LinkedHashMap<>();
    }
