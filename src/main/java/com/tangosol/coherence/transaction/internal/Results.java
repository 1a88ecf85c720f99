/*
 * Carries the outcome of transactional work from the node that ran it back to the caller as one
 * serializable object. It holds four things: a client data map that the Map methods read and write
 * directly, per-table maps of rows changed through invoke, a SessionData with per-table
 * natural-to-synthetic key maps and the partition version the work ran at, and an optional
 * RuntimeException. Partial results are merged with combine, and applyToSession then pushes the
 * synthetic keys and a commit version into a local Transaction. getClientData throws the stored
 * exception instead of returning data. The ExternalizableLite and POF forms both write the same
 * five parts in a fixed order, and the matching read must follow that order.
 */
package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;
import com.tangosol.io.ExternalizableLite;
import com.tangosol.io.WrapperDataInputStream;
import com.tangosol.io.internal.BridgeObjectInputFilter;
import com.tangosol.io.internal.DefaultObjectInputFilter;
import com.tangosol.io.pof.PofInputStream;
import com.tangosol.io.pof.PofOutputStream;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.util.ExternalizableHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Results is the data object transmitted from transaction processor
 * or EntryProcessor back to the local host.
 *
 * It is capable of flowing the session data and transaction results
 * that need be reported to the client or need to be merge back to
 * the local cache and session.
 */
public class Results implements Map, ExternalizableLite, PortableObject
    {
    // ------ Results methods ----------------------------------------------------

    /**
     * Obtain whether this transaction updated the cache row for the
     * specified table and natural key.
     *
     * @param sTable  the table name
     * @param oNatKey the natural key of the row.
     * @return boolean true if the row was cached in this transaction
     */
    public boolean wasRowModified(String sTable, Object oNatKey)
        {
        // True only when SessionData holds a synthetic key for this natural key under this table;
        // rows recorded only through addInvokeData are not consulted here.
        return(getSessionData().containsKey(sTable, oNatKey));
        }

    /**
     * Add to the client data returned by the runnable table, this
     * can be used to send back data to the client.
     *
     * @param oKey     shared data to return to the client.
     * @param oVal the client data.
     */
    public void addClientData(Object oKey, Object oVal)
        {
        // Client data is the same map the Map interface exposes, so a later get(oKey) returns
        // oVal, and an earlier value for oKey is replaced.
        put(oKey, oVal);
        }

    /**
     * Add to the client data returned by the runnable table, this
     * can be used to send back data to the client.
     *
     * @param mapVals a map of key value pairs to return to the client
     */
    public void addClientData(Map mapVals)
        {
        // Entries in mapVals overwrite client data with equal keys; entries are copied in, so
        // mapVals itself is not kept.
        putAll(mapVals);
        }

    /**
     * Add a record of a synthetic key allocation to be associated
     * with the transation's session.
     *
     * @param sTable  s table name
     * @param oNatKey the natural key
     * @param oSynKey the synthetic key
     */
    public void addSyntheticKey(String sTable, Object oNatKey, Object oSynKey)
        {
        // Delegates to SessionData, which groups the key under sTable while holding the lock on
        // its key map.
        m_sessionData.addSyntheticKey(sTable, oNatKey, oSynKey);
        }

    /**
     * Add a cache update map generated through usage of the defaultEntryProcessor
     * to ensure that the changes are reflected when the cache updates are committed.
     *
     * @param sTable    the table name.
     * @param oKey  the natural key.
     * @param oVal  the new value for the table.
     */
    public void addInvokeData(String sTable, Object oKey, Object oVal)
        {
        // Each table gets its own inner map, created on first use, so for table T the structure
        // becomes T -> {natural key -> value}.
        Map mapData = m_mapUpdatedCacheData.get(sTable);
        if (mapData == null)
            {
            mapData = new HashMap();
            m_mapUpdatedCacheData.put(sTable, mapData);
            }

        // A second call with the same table and key replaces the earlier value, so the last write
        // wins.
        mapData.put(oKey, oVal);
        }

    /**
     * Add a cache update map generated through usage of the defaultEntryProcessor
     * to ensure that the changes are reflected when the cache updates are committed.
     *
     * @param sTable     the table name.
     * @param mapValues  the values to replace the map with.
     */
    public void addInvokeData(String sTable, Map mapValues)
        {
        // Uses the same lazily created per-table map as the single-entry form. Entries from
        // mapValues are merged in, so keys already present but absent from mapValues stay.
        Map mapData = m_mapUpdatedCacheData.get(sTable);
        if (mapData == null)
            {
            mapData = new HashMap();
            m_mapUpdatedCacheData.put(sTable, mapData);
            }

        mapData.putAll(mapValues);
        }

    /**
     * Apply the results of the transaction session to a local transaction instance.
     *
     * @param tx  the transaction to receive the session data.
     */
    public void applyToSession(Transaction tx)
        {
        m_sessionData.applyToSession(tx);
        }

    /**
     * Flow the session (updated rows) onto an existing Session.  Store any
     * client data from the second results into the local instance.
     *
     * @param other   the second result to flow onto this Result.
     */
    public Results combine(Results other)
        {
        // A null partner leaves this instance unchanged, so callers can fold in a possibly absent
        // result without checking it first.
        if (other == null)
            {
            return(this);
            }

        // When both hold the same key, the value from other wins because it is put last.
        if (other.m_mapClientData != null)
            {
            m_mapClientData.putAll(other.m_mapClientData);
            }

        // Each table's rows go through addInvokeData, so per-table maps are merged entry by entry
        // rather than replaced whole.
        if (other.m_mapUpdatedCacheData != null)
            {
            Set<Map.Entry<String, Map>> setEntries = other.m_mapUpdatedCacheData.entrySet();
            for (Map.Entry<String, Map> entry : setEntries)
                {
                addInvokeData(entry.getKey(), entry.getValue());
                }
            }

        // Synthetic keys are merged table by table; the braces below only form a block and add no
        // condition.
        Iterator iter = other.getSessionData().f_mapSynKeys.entrySet().iterator();
            {
            while (iter.hasNext())
                {
                Map.Entry   entry       = (Map.Entry)iter.next();
                String      sTable      = (String)entry.getKey();
                Map         map         = (Map)entry.getValue();

                // When this session has no entry for the table, addSyntheticKeys stores other's
                // inner map instance itself, so both Results then refer to that same map.
                m_sessionData.addSyntheticKeys(sTable, map);
                }
            }

        // only set the partition version if it is greater in the
        // merged session
        m_sessionData.setPartitionVersion(
            Math.max(getSessionData().getPartitionVersion(),
            other.getSessionData().getPartitionVersion()));

        // Only a non-null exception from other replaces this one. An error already recorded here
        // survives a merge with a successful result, and of two errors the one merged last is
        // kept.
        if (other.hasError())
            {
            m_exception = other.getException();
            }

        // Returning this lets calls chain, as in a.combine(b).combine(c).
        return(this);
        }

    /**
     * Answer if an exception occured
     *
     * @return true If an exception occured
     */
    public boolean hasError()
        {
        return(m_exception != null);
        }

    /**
     * Set the partition version that indicates the state at which the
     * transaction was performed.
     *
     * @param lVersion
     */
    public void setPartitionVersion(long lVersion)
        {
        // Overwrites the version as given; combine is the place where the larger of two versions
        // is chosen.
        m_sessionData.setPartitionVersion(lVersion);
        }

    /**
     * Return the client data that was returned by the runnable table.
     *
     * @return HashMap the client data
     */
    public Map getClientData()
        {
        // With an exception stored, reading client data throws that exception instead of returning
        // whatever data was collected.
        RuntimeException e = getException();

        if (e == null)
            {
            return(m_mapClientData);
            }

        // The stored instance itself is thrown, so it keeps the stack trace it was created with.
        throw(e);
        }

    /**
     * Return the session's data after transaction/entry processor
     * executed.
     *
     * @return transaction session data changes
     */
    public SessionData getSessionData()
        {
        // Returns the field itself rather than a copy, so changes made through it alter this
        // Results.
        return(m_sessionData);
        }

    /**
     * Return the cache update maps from direct invoke usage of
     * defaultEntryProcessor.
     *
     * @return HashMap the cache update maps of table's to natural keys to changes
     */
    public Map<String, Map> getInvokeData()
        {
        // Returns the live outer map of table to rows, not a copy.
        return(m_mapUpdatedCacheData);
        }


    /**
     * Store an exception to be returned on retrieval of the client data field.
     *
     * @param e  exception to be thrown on getClientData execution
     *
     */
    public void setException(RuntimeException e)
        {
        // Passing null clears the error, so hasError turns false and getClientData returns data
        // again.
        m_exception = e;
        }

    /**
     * Return an exception that occured.
     *
     * @return  exception to be thrown
     */
    public RuntimeException getException()
        {
        return(m_exception);
        }

    // ------ SessionData inner class --------------------------------------------

    /**
     * SessionData stores the results (synthetic keys) of a transaction
     * session so that it can be written to the shared local session.
     */
    public class SessionData
        {
        /**
         * Associate a Synthetic key with it's Natural key and table name
         *
         * @param sTable     table name
         * @param oNatKey    the natural key
         * @param oSynKey    the synthetic key
         */
        public void addSyntheticKey(String sTable, Object oNatKey, Object oSynKey)
            {
            // The lock on the key map makes the get-then-put for a new table atomic against other
            // adders on the same SessionData.
            synchronized (f_mapSynKeys)
                 {
                 Map map = f_mapSynKeys.get(sTable);
                 if (map == null)
                     {
                     map = new HashMap();
                     f_mapSynKeys.put(sTable, map);
                     }

                  // A repeated natural key replaces its earlier synthetic key.
                  map.put(oNatKey, oSynKey);
                  }
            }

        /**
         * Associate a set of Synthetic keys with Natural keys and table name
         *
         * @param sTable     table name
         * @param mapKeys    map of natural keys to synthetic keys
         */
        public void addSyntheticKeys(String sTable, Map mapKeys)
            {
            // Takes the same lock as addSyntheticKey, so single and bulk adds do not interleave.
            synchronized (f_mapSynKeys)
                 {
                 Map map = f_mapSynKeys.get(sTable);
                 if (map == null)
                     {
                     // The caller's map becomes this table's inner map as is, not a copy.
                     f_mapSynKeys.put(sTable, mapKeys);
                     }
                 else
                     {
                     // For a table already present, entries are copied in, and synthetic keys for
                     // equal natural keys are replaced.
                     map.putAll(mapKeys);
                     }
                  }
             }

        /**
         * Add the synthetic key transaction results back to the session that created
         * the transaction.
         *
         * @param tx  the transaction
         */
        public void applyToSession(Transaction tx)
            {
            // the commit version is one past the partition version at which
            // the transaction work was performed

            tx.setCommitVersion(getPartitionVersion() + 1);

            // Natural keys are dropped here; only the synthetic key values of each table are
            // recorded on the session.
            Iterator iter = f_mapSynKeys.entrySet().iterator();
            while (iter.hasNext())
                {
                 Map.Entry entry = (Map.Entry)iter.next();
                 String    sTable = (String)entry.getKey();
                 Map       mapNatSynKeys = (Map)entry.getValue();

                 // Every value must be a SyntheticKey, or the cast in the loop below throws
                 // ClassCastException.
                 Collection synKeys = mapNatSynKeys.values();
                 // A fresh set per table, sized to the number of values, collects the wrapped
                 // keys.
                 Set        xidSynKeys = new HashSet(synKeys.size());

                 Iterator synKeyIter = synKeys.iterator();
                 while (synKeyIter.hasNext())
                     {
                     // Each synthetic key is paired with this transaction's Xid before it is
                     // recorded.
                     xidSynKeys.add(new XidSyntheticKey(
                         (SyntheticKey)synKeyIter.next(), tx.getXid()));
                     }

                 // Recorded once per table; a table whose inner map is empty records an empty set.
                 tx.getSession().recordSyntheticKeys(sTable, xidSynKeys);
                }
            }

        /**
         * Set the partition version that indicates the state at which the
         * transaction was perfomed.
         *
         * @param lVersion
         */
        public void setPartitionVersion(long lVersion)
            {
            // Plain assignment, with no check that the new value is larger than the old one.
            m_lPartitionVersion = lVersion;
            }

        /**
         * Return the partition version at which the transaction work was performed.
         *
         * @return long
         */
        public long getPartitionVersion()
            {
            // Stays -1 until set. applyToSession adds one, so work done at version 41 commits at
            // 42, and an unset version gives commit version 0.
            return(m_lPartitionVersion);
            }

        /**
         * Indicate if the synthetic key map contains the key specified.
         *
         * @param sTable   table name
         * @param oNatKey  the key to check.
         * @return boolean  true if synthetic key exists
         */
        private boolean containsKey(String sTable, Object oNatKey)
            {
            // Reached from the outer wasRowModified, which may call this private method because
            // SessionData is an inner class.
            Map map = f_mapSynKeys.get(sTable);

            // A missing table and a missing natural key both give false, and the lookup never
            // creates a table map.
            return ((map != null) && (map.containsKey(oNatKey)));
            }

        // -- data members ------------------------------------------------------------

        /**
         * The partition version at which the transaction work was performed.
         */
        private long m_lPartitionVersion = -1;

        /*
         * f_mapSynKeys contains a map of a map of synthetic keys associated
         * with this transction indexed by table name and natural key
         */
        private final Map<String, Map<Object, Object>> f_mapSynKeys = new HashMap<>();
        }

    // ------ Map interface ------------------------------------------------------

    // accessors

    /**
     * Return the number of key value pairs in transaction results
     *
     * @return size of results map
     *
     * @see java.util.Map#size()
     */
    public int size()
        {
        // The Map methods act only on client data; invoke data, session data and the exception are
        // not visible through them. For example, a Results with two client entries and ten
        // synthetic keys has size 2.
        return(m_mapClientData.size());
        }

    /**
     * Indicate if the map client data is empty
     *
     * @return true if empty
     *
     * @see java.util.Map#isEmpty()
     */
    public boolean isEmpty()
        {
        return(m_mapClientData.isEmpty());
        }

    /**
     * Determine if a key exists in the map
     *
     * @param oKey key object
     * @return Return true if key exists in results map
     *
     * @see java.util.Map#containsKey(java.lang.Object)
     */
    public boolean containsKey(Object oKey)
        {
        return(m_mapClientData.containsKey(oKey));
        }

    /**
     * Determine if oVal is contained in the client data map
     *
     * @param oVal value object
     * @return Return true if the value exists in results map
     *
     * @see java.util.Map#containsValue(java.lang.Object)
     */
    public boolean containsValue(Object oVal)
        {
        return(m_mapClientData.containsValue(oVal));
        }

    /**
     * Obtain the data value from the client data
     *
     * @param oKey (Object) the key object
     * @return returns the data object
     */
    public Object get(Object oKey)
        {
        return(m_mapClientData.get(oKey));
        }

    // -- update operations -------------------------------------------------------------

    /**
     * Add a client data value for the key specified
     *
     * @param oKey (Object) the key object
     * @param oVal (Object) new value for key
     * @return previous value of key
     *
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    public Object put(Object oKey, Object oVal)
        {
        return(m_mapClientData.put(oKey, oVal));
        }

    /**
     * Remove an entry from the client data
     *
     * @param oKey (Object) the key object
     * @return the previous value of supplied key
     *
     * @see java.util.Map#remove(java.lang.Object)
     */
    public Object remove(Object oKey)
        {
        return(m_mapClientData.remove(oKey));
        }

    /**
     * Copy a set of entries to the client data
     *
     * @param map set of mapped entries to move to results
     *
     * @see java.util.Map#putAll(java.util.Map)
     */
    public void putAll(Map map)
        {
        m_mapClientData.putAll(map);
        }

    /**
     * Clear all client data.
     * Note the SessionData is not cleared.
     *
     * @see java.util.Map#clear()
     */
    public void clear()
        {
        // Invoke data, session data and the stored exception stay, so hasError is unchanged after
        // clear.
        m_mapClientData.clear();
        }

    // -- views ---------------------------------------------------------------------------

    /**
     * Return a view of the client data key
     *
     * @return the set of keys of the internal map
     *
     * @see java.util.Map#keySet()
     */
    public Set keySet()
        {
        // The key set is the HashMap's own live view, so removing a key through it removes that
        // client entry.
        return(m_mapClientData.keySet());
        }

    /**
     * Return the values of an client data map
     *
     * @return a view of the values of this map
     *
     * @see java.util.Map#values()
     */
    public Collection values()
        {
        // Live view backed by client data; removing a value through it removes its entry.
        return(m_mapClientData.values());
        }

    /**
     * Return a copy of entry set for results
     *
     * @return a view of the entry set
     *
     * @see java.util.Map#entrySet()
     */
    public Set entrySet()
        {
        // Returns the HashMap's own entry set, so setValue on an entry changes client data
        // directly.
        return(m_mapClientData.entrySet());
        }

    // -- Serializable/ExternalizableLite interface ---------------------------------------------

    /**
     * Deserialize the state of results.  POF input streams are rejected.
     *
     * @param in  the data input stream to deserialize from
     *
     *
     * @throws IOException      on I/O error.
     */
    public void readExternal(DataInput in) throws IOException
        {
        // POF streams are refused here because POF data goes through readExternal(PofReader) and
        // its indexed layout.
        if (in instanceof PofInputStream)
            {
            // StreamCorruptedException is an IOException, so callers handle it like any other read
            // failure.
            throw new StreamCorruptedException(
                "Results does not support ExternalizableLite POF deserialization");
            }

        // A WrapperDataInputStream supplies the loader used to resolve classes in the maps;
        // otherwise the loader of this class is used.
        ClassLoader loader = (
              in instanceof WrapperDataInputStream
            ? ((WrapperDataInputStream)in).getClassLoader()
            : getClass().getClassLoader());

        // deserialize the client data
        ExternalizableHelper.readMap(in, m_mapClientData, loader);
        // deserialize the update rows
        ExternalizableHelper.readMap(in, m_mapUpdatedCacheData, loader);

        // deserialize the partition version
        m_sessionData.m_lPartitionVersion = ExternalizableHelper.readLong(in);

        // deserialize the synthetic keys.
        ExternalizableHelper.readMap(in, m_sessionData.f_mapSynKeys, loader);
        // The exception comes last, after client data, invoke data, partition version and
        // synthetic keys, which is the exact order writeExternal writes them. The maps are filled
        // into the existing field instances.
        m_exception = readException(in, loader);
        }

    /**
     * Serialize the state of results.  POF output streams are rejected.
     *
     * @param out  the data output stream to serialize to
     *
     * @throws IOException      on I/O error.
     */
    public void writeExternal(DataOutput out) throws IOException
        {
        // POF writers must use writeExternal(PofWriter), whose layout differs from this stream
        // form.
        if (out instanceof PofOutputStream)
            {
            throw new IOException(
                "Results does not support ExternalizableLite POF serialization");
            }

        // serialize the client data field
        ExternalizableHelper.writeMap(out, m_mapClientData);
        // serialize the update rows
        ExternalizableHelper.writeMap(out, m_mapUpdatedCacheData);

        // serialize the partition version
        ExternalizableHelper.writeLong(out, m_sessionData.m_lPartitionVersion);
        // Synthetic keys follow the partition version, matching the read order in
        // readExternal(DataInput).
        ExternalizableHelper.writeMap(out, m_sessionData.f_mapSynKeys);
        // The exception goes last as a one-byte marker plus an optional body, which readException
        // checks on the other side.
        writeException(out);
        }

    /**
     * Write the exception, if any: a 0 byte for none, otherwise an 11 byte
     * followed by the serialized exception.
     */
    private void writeException(DataOutput out) throws IOException
        {
        // The field is read once into a local, so the checks and the write below all see the same
        // object.
        RuntimeException exception = m_exception;
        // With no exception, only the 0 marker is written, and readException turns it back into
        // null.
        if (exception == null)
            {
            out.writeByte(0);
            return;
            }

        // The type check runs before any byte is written, so a refused class throws
        // InvalidClassException and leaves no marker in out.
        Class<?> clz = exception.getClass();
        if (!BridgeObjectInputFilter.isRuntimeExceptionTypeSupported(clz))
            {
            throw new InvalidClassException(clz.getName(),
                "unsupported transaction exception type");
            }

        // Every cause and suppressed throwable is checked too, because all of them are serialized
        // along with the top exception.
        validateExceptionGraph(exception);
        // The marker is written only after every check passes, so it is never followed by a
        // refused graph.
        out.writeByte(11);
        ExternalizableHelper.writeSerializable(out, exception);
        }

    /**
     * Walks the cause and suppressed tree breadth-first and throws InvalidClassException at the
     * first throwable whose class, suppressed count or stack trace length the bridge filter
     * refuses.
     */
    private static void validateExceptionGraph(RuntimeException exception) throws InvalidClassException
        {
        // Uses identity rather than equals, so a throwable is visited once even if it sits in
        // several suppressed lists, and cycles cannot loop forever.
        Set<Throwable> setVisited =
            Collections.newSetFromMap(new IdentityHashMap<>());
        ArrayDeque<Throwable> deque = new ArrayDeque<>();
        deque.add(exception);

        while (!deque.isEmpty())
            {
            Throwable throwable = deque.removeFirst();
            // add returns false for a throwable already seen; for example, in A caused by B caused
            // by A, the walk stops at the second A.
            if (!setVisited.add(throwable))
                {
                continue;
                }

            Class<?> clz = throwable.getClass();
            if (!BridgeObjectInputFilter.isRuntimeExceptionGraphTypeSupported(clz))
                {
                throw new InvalidClassException(clz.getName(),
                    "unsupported transaction exception graph type");
                }

            Throwable[]         aSuppressed = throwable.getSuppressed();
            StackTraceElement[] aStackTrace = throwable.getStackTrace();

            // Array lengths are checked before any element is queued, so an oversized suppressed
            // array is refused without walking it.
            validateExceptionArrayLength(clz,
                aSuppressed.length, "suppressed exceptions");
            validateExceptionArrayLength(clz,
                aStackTrace.length, "stack trace");

            // Throwable.getCause returns null both when there is no cause and when the cause is
            // the throwable itself, so only other throwables are queued.
            Throwable cause = throwable.getCause();
            if (cause != null)
                {
                deque.addLast(cause);
                }

            for (Throwable suppressed : aSuppressed)
                {
                deque.addLast(suppressed);
                }
            }
        }

    /**
     * A single length check serves both the suppressed and the stack trace arrays; sState names
     * which array appears in the message.
     */
    private static void validateExceptionArrayLength(Class<?> clz,
            int cLength, String sState) throws InvalidClassException
        {
        if (!BridgeObjectInputFilter.isExceptionArrayLengthSupported(cLength))
            {
            throw new InvalidClassException(clz.getName(),
                    sState + " exceed transaction exception bridge limit");
            }
        }

    /**
     * Reads the marker written by writeException. A 0 returns null, the value 11 leads to reading
     * a serialized exception, and any other value throws StreamCorruptedException.
     */
    private RuntimeException readException(DataInput in, ClassLoader loader)
        throws IOException
        {
        // Read unsigned, so the marker is compared in the range 0 to 255.
        int nType = in.readUnsignedByte();
        if (nType == 0)
            {
            return(null);
            }
        if (nType != 11)
            {
            // Any other marker means the stream does not follow writeException's format, so
            // reading stops instead of guessing.
            throw new StreamCorruptedException(
                    "invalid transaction exception format: " + nType);
            }

        // read the exception under the runtime exception filter
        try (DefaultObjectInputFilter.Scope scope =
                DefaultObjectInputFilter.bridge(BridgeObjectInputFilter.runtimeException()))
            {
            // The try-with-resources scope keeps the runtime exception filter active only while
            // this one object is read, and closes it even if reading throws. An object that is not
            // a RuntimeException fails the cast.
            return((RuntimeException)ExternalizableHelper.readSerializable(in, loader));
            }
        }

    /**
     * Deserialize the state of results, such as maps and header
     * information
     *
     * @param in  passes pof reader object
     *
     * @throws IOException      on I/O error.
     */
    public void readExternal(PofReader in) throws IOException
        {
        // Indices 1 to 5 must match writeExternal(PofWriter). The maps are read into the existing
        // field instances.
        in.readMap(1, m_mapClientData);
        in.readMap(2, m_mapUpdatedCacheData);
        m_sessionData.m_lPartitionVersion = in.readLong(3);
        in.readMap(4, m_sessionData.f_mapSynKeys);

        // A null array at index 5 means no exception was written, and m_exception keeps its
        // current value.
        byte[] bytes = in.readByteArray(5);
        if (bytes != null)
            {
            ByteArrayInputStream  bais = new ByteArrayInputStream(bytes);
            // The stream is built with the runtime exception filter, so deserialization is limited
            // to the types that filter allows.
            ObjectInputStream     ois  =
                ExternalizableHelper.newFilteredObjectInputStream(bais, null,
                BridgeObjectInputFilter.runtimeException());

            try
                {
                // An object that is not a RuntimeException fails this cast with ClassCastException
                // rather than an IOException.
                m_exception = (RuntimeException)ois.readObject();
                }
            catch (ClassNotFoundException e)
                {
                // A missing class is rethrown as IOException with only the message of e.
                throw new IOException("Unable to de-serialize Exception: " + e);
                }
            }
        }

    /**
     * Serialize the state of results, such as maps and header
     * information
     *
     * @param out  passes pof writer object
     *
     * @throws IOException      on I/O error.
     */
    public void writeExternal(PofWriter out) throws IOException
        {
        // Uses the same indices, 1 to 5, as readExternal(PofReader).
        out.writeMap(1, m_mapClientData);
        out.writeMap(2, m_mapUpdatedCacheData);
        out.writeLong(3, m_sessionData.m_lPartitionVersion);
        out.writeMap(4, m_sessionData.f_mapSynKeys);
        if (m_exception == null)
            {
            // null at index 5 is the no-exception marker.
            out.writeByteArray(5, null);
            }
        else
            {
            // The exception is Java-serialized into a byte array stored at index 5, which
            // readExternal(PofReader) reads back through a filtered stream.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream    oas  = new ObjectOutputStream(baos);

            oas.writeObject(m_exception);
            // Closing flushes the object stream, so toByteArray sees every byte written.
            oas.close();
            out.writeByteArray(5, baos.toByteArray());
            }
        }

    // ------ data members -------------------------------------------------------
    /**
     * client data stores the runnable table results including possible
     * return shared data for transactions
     */
    private Map m_mapClientData = new HashMap();

    /*
     * m_mapUpdatedCacheData contains a cache update maps generated by direct invocations to the
     * default EntryProcessor
     */
    private Map<String, Map> m_mapUpdatedCacheData = new HashMap();

    /*
     * SessionData stores the transaction session data that needs to be
     * transmitted between the storage node executing the transaction
     * and the client information (synthentic keys).
     */
    private SessionData     m_sessionData = new SessionData();

    /**
     * The exception to be thrown when the client calls {@link #getClientData()}.
     */
    private RuntimeException m_exception;
    }
