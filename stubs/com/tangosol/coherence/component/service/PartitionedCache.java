// Stand-in for the host engine: a partitioned cache service of a single member.
package com.tangosol.coherence.component.service;

import com.tangosol.coherence.component.net.LocalCluster;
import com.tangosol.io.Serializer;
import com.tangosol.io.pof.SimplePofContext;
import com.tangosol.net.BackingMapContext;
import com.tangosol.net.BackingMapManager;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.CacheService;
import com.tangosol.net.Cluster;
import com.tangosol.net.DistributedCacheService;
import com.tangosol.net.Guardable;
import com.tangosol.net.Guardian;
import com.tangosol.net.Member;
import com.tangosol.net.MemberListener;
import com.tangosol.net.NamedCache;
import com.tangosol.net.PartitionedService;
import com.tangosol.net.ServiceDependencies;
import com.tangosol.net.ServiceInfo;
import com.tangosol.net.events.EventInterceptor;
import com.tangosol.net.events.internal.AbstractEvent;
import com.tangosol.net.events.partition.TransactionEvent;
import com.tangosol.net.events.partition.TransferEvent;
import com.tangosol.net.events.partition.UnsolicitedCommitEvent;
import com.tangosol.net.events.partition.cache.EntryEvent;
import com.tangosol.net.partition.KeyAssociator;
import com.tangosol.net.partition.KeyPartitioningStrategy;
import com.tangosol.net.partition.PartitionAssignmentStrategy;
import com.tangosol.net.partition.PartitionListener;
import com.tangosol.net.partition.PartitionSet;
import com.tangosol.run.xml.XmlElement;
import com.tangosol.util.Base;
import com.tangosol.util.Binary;
import com.tangosol.util.BinaryEntry;
import com.tangosol.util.BinaryWriteBuffer;
import com.tangosol.util.Converter;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.InvocableMapHelper;
import com.tangosol.util.MapEvent;
import com.tangosol.util.MapListener;
import com.tangosol.util.ObservableMap;
import com.tangosol.util.ResourceRegistry;
import com.tangosol.util.ServiceListener;
import com.tangosol.util.SimpleResourceRegistry;
import com.tangosol.util.processor.AsynchronousProcessor;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.function.IntPredicate;

/**
 * A partitioned cache service whose only member owns every partition. Keys and values live in
 * the backing maps in serialized (Binary) form. Each request runs as a transaction over the
 * partitions it touches, holding their locks: processors see {@link BinaryEntry} views, every
 * entry reached through {@link BackingMapContext#getBackingMapEntry} joins the transaction, and
 * the changes are raised to the interceptors as a COMMITTING {@link TransactionEvent} (one per
 * partition) before they are written. Inserts into caches with entry interceptors raise an
 * INSERTED {@link EntryEvent}; changes made to an observable backing map by anything else raise an
 * {@link UnsolicitedCommitEvent}; every partition is ASSIGNED at start.
 */
public class PartitionedCache
        implements DistributedCacheService, ServiceInfo, Guardian
    {
    // ----- constructors ----------------------------------------------------

    /**
     * Construct a PartitionedCache.
     *
     * @param sName        the service name
     * @param cluster      the cluster the service runs in
     * @param cPartitions  the partition count
     * @param ctxPof       the serializer of keys and values
     */
    public PartitionedCache(String sName, LocalCluster cluster, int cPartitions, SimplePofContext ctxPof)
        {
        f_sName       = sName;
        f_cluster     = cluster;
        f_cPartitions = cPartitions;
        f_ctxPof      = ctxPof;
        f_aLock       = new ReentrantLock[cPartitions];
        f_aVersion    = new AtomicLong[cPartitions];
        for (int i = 0; i < cPartitions; i++)
            {
            f_aLock[i]    = new ReentrantLock();
            f_aVersion[i] = new AtomicLong();
            }
        }

    // ----- configuration ---------------------------------------------------

    /**
     * @param strategy  the strategy that places keys in partitions
     */
    public void setKeyPartitioningStrategy(KeyPartitioningStrategy strategy)
        {
        m_strategy = strategy;
        }

    /**
     * @param associator  the associator of keys
     */
    public void setKeyAssociator(KeyAssociator associator)
        {
        m_associator = associator;
        }

    /**
     * Register an interceptor.
     *
     * @param interceptor  the interceptor
     * @param sCacheName   null for the service's partition events; else the cache whose entry events it hears
     */
    public void addEventInterceptor(EventInterceptor interceptor, String sCacheName)
        {
        (sCacheName == null ? f_listInterceptor
                : f_mapEntryInterceptor.computeIfAbsent(sCacheName, s -> new CopyOnWriteArrayList<>())).add(interceptor);
        }

    // ----- Service interface -----------------------------------------------

    @Override
    public Cluster getCluster()
        {
        return f_cluster;
        }

    @Override
    public ServiceInfo getInfo()
        {
        return this;
        }

    @Override
    public ClassLoader getContextClassLoader()
        {
        return m_loader;
        }

    @Override
    public void setContextClassLoader(ClassLoader loader)
        {
        m_loader = loader;
        }

    @Override
    public ServiceDependencies getDependencies()
        {
        return m_deps;
        }

    @Override
    public void setDependencies(ServiceDependencies deps)
        {
        m_deps = deps;
        }

    /**
     * No member joins or leaves a service of one member, so member listeners are not kept.
     */
    @Override
    public void addMemberListener(MemberListener listener)
        {
        }

    @Override
    public void removeMemberListener(MemberListener listener)
        {
        }

    @Override
    public Object getUserContext()
        {
        return m_oUserContext;
        }

    @Override
    public void setUserContext(Object oCtx)
        {
        m_oUserContext = oCtx;
        }

    @Override
    public Serializer getSerializer()
        {
        return f_ctxPof;
        }

    /**
     * The stand-in raises no service events, so service listeners are not kept.
     */
    @Override
    public void addServiceListener(ServiceListener listener)
        {
        }

    @Override
    public void removeServiceListener(ServiceListener listener)
        {
        }

    @Override
    public ResourceRegistry getResourceRegistry()
        {
        return f_registry;
        }

    @Override
    public boolean isVersionCompatible(int nMajor, int nMinor, int nMicro, int nPatchSet, int nPatch)
        {
        return isVersionCompatible(encodeVersion(nMajor, nMinor, nMicro, nPatchSet, nPatch));
        }

    @Override
    public boolean isVersionCompatible(int nYear, int nMonth, int nPatch)
        {
        return isVersionCompatible(encodeVersion(nYear, nMonth, 0, nPatch, 0));
        }

    @Override
    public boolean isVersionCompatible(int nVersion)
        {
        return VERSION >= nVersion;
        }

    @Override
    public boolean isVersionCompatible(IntPredicate predicate)
        {
        return predicate.test(VERSION);
        }

    @Override
    public int getMinimumServiceVersion()
        {
        return VERSION;
        }

    /**
     * Not supported: the stand-in is configured through its setters.
     */
    @Override
    public void configure(XmlElement xml)
        {
        throw new UnsupportedOperationException("configured through setters");
        }

    /**
     * Start the service: bind the backing map manager and the key strategies, register with the
     * cluster and assign every partition.
     */
    @Override
    public synchronized void start()
        {
        if (m_fRunning)
            {
            return;
            }
        Cluster clusterPrev = CacheFactory.setCluster(f_cluster);
        try
            {
            m_executor = Executors.newSingleThreadExecutor(r -> newDaemon(r, ":EntryProcessor"));
            m_strategy.init(this);
            m_associator.init(this);
            if (m_manager != null)
                {
                m_manager.init(f_ctx);
                }
            m_fRunning = true;
            f_cluster.registerService(this);
            for (int i = 0; i < f_cPartitions; i++)
                {
                new PartitionTransferEvent(i).dispatch(f_listInterceptor);
                }
            }
        finally
            {
            CacheFactory.setCluster(clusterPrev);
            }
        }

    @Override
    public boolean isRunning()
        {
        return m_fRunning;
        }

    @Override
    public void shutdown()
        {
        // Here shutdown and stop do the same thing, so pending work is not drained first. In
        // Coherence, shutdown is the graceful stop that lets the service finish and leave in
        // order, and stop halts it at once. Here both clear the running flag, call shutdown on the
        // entry-processor executor without waiting for it, stop the guardian timer and release
        // every backing map.
        stop();
        }

    /**
     * Stop the service and release its backing maps.
     */
    @Override
    public synchronized void stop()
        {
        if (m_fRunning)
            {
            Cluster clusterPrev = CacheFactory.setCluster(f_cluster);
            m_fRunning = false;
            m_executor.shutdown();
            if (m_timerGuard != null)
                {
                m_timerGuard.shutdownNow();
                }
            for (Storage storage : f_mapStorage.values())
                {
                release(storage);
                }
            CacheFactory.setCluster(clusterPrev);
            }
        }

    // ----- CacheService interface ------------------------------------------

    @Override
    public BackingMapManager getBackingMapManager()
        {
        return m_manager;
        }

    @Override
    public void setBackingMapManager(BackingMapManager manager)
        {
        m_manager = manager;
        }

    /**
     * Return the named cache, creating its backing map on first use.
     */
    @Override
    public NamedCache ensureCache(String sName, ClassLoader loader)
        {
        return ensureStorage(sName).f_cache;
        }

    @Override
    public void releaseCache(NamedCache cache)
        {
        Storage storage = f_mapStorage.remove(cache.getCacheName());
        if (storage != null)
            {
            release(storage);
            }
        }

    @Override
    public void destroyCache(NamedCache cache)
        {
        cache.clear();
        releaseCache(cache);
        }

    @Override
    public Enumeration getCacheNames()
        {
        return Collections.enumeration(new ArrayList<>(f_mapStorage.keySet()));
        }

    // ----- PartitionedService interface ------------------------------------

    @Override
    public int getPartitionCount()
        {
        return f_cPartitions;
        }

    @Override
    public Set<Member> getOwnershipEnabledMembers()
        {
        return Collections.singleton(f_cluster.getLocalMember());
        }

    @Override
    public int getBackupCount()
        {
        // This stub always reports zero backups. Coherence reports the backup count the service
        // was configured with, which is 1 by default, even when only one member runs and no backup
        // owner exists. Code that reads this value to judge how much redundancy there is will see
        // less here than it would in a configured cluster.
        return 0;
        }

    @Override
    public KeyAssociator getKeyAssociator()
        {
        return m_associator;
        }

    @Override
    public Member getKeyOwner(Object oKey)
        {
        return f_cluster.getLocalMember();
        }

    @Override
    public KeyPartitioningStrategy getKeyPartitioningStrategy()
        {
        return m_strategy;
        }

    @Override
    public PartitionSet getOwnedPartitions(Member member)
        {
        PartitionSet parts = new PartitionSet(f_cPartitions);
        if (member.equals(f_cluster.getLocalMember()))
            {
            parts.fill();
            }
        return parts;
        }

    @Override
    public Member getOwnershipSenior()
        {
        return f_cluster.getLocalMember();
        }

    /**
     * @return null: the single member owns every partition, no strategy assigns them
     */
    @Override
    public PartitionAssignmentStrategy getPartitionAssignmentStrategy()
        {
        return null;
        }

    @Override
    public Member getPartitionOwner(int nPartition)
        {
        return f_cluster.getLocalMember();
        }

    @Override
    public int getOwnershipVersion(int nPartition)
        {
        return 1;
        }

    @Override
    public Member getBackupOwner(int nPartition, int nBackup)
        {
        return null;
        }

    /**
     * No partition moves away from the only member, so partition listeners are not kept.
     */
    @Override
    public void addPartitionListener(PartitionListener listener)
        {
        }

    @Override
    public void removePartitionListener(PartitionListener listener)
        {
        }

    @Override
    public boolean isLocalStorageEnabled()
        {
        return true;
        }

    // ----- ServiceInfo interface -------------------------------------------

    @Override
    public String getServiceName()
        {
        return f_sName;
        }

    @Override
    public String getServiceType()
        {
        return "DistributedCache";
        }

    // ----- Guardian interface ----------------------------------------------

    @Override
    public GuardContext guard(Guardable guardable)
        {
        return guard(guardable, getDefaultGuardTimeout(), getDefaultGuardRecovery());
        }

    /**
     * Guard the Guardable: recover() once the given share of the timeout passes without a
     * heartbeat, terminate() once the whole timeout does.
     */
    @Override
    public GuardContext guard(Guardable guardable, long cMillis, float flPctRecover)
        {
        if (cMillis <= 0L)
            {
            return null;
            }
        synchronized (f_setGuard)
            {
            if (m_timerGuard == null)
                {
                m_timerGuard = Executors.newSingleThreadScheduledExecutor(r -> newDaemon(r, ":Guardian"));
                m_timerGuard.scheduleAtFixedRate(this::checkGuarded, 1, 1, TimeUnit.SECONDS);
                }
            }
        Guard guard = new Guard(guardable, cMillis, flPctRecover);
        f_setGuard.add(guard);
        guardable.setContext(guard);
        return guard;
        }

    @Override
    public long getDefaultGuardTimeout()
        {
        return 60000L;
        }

    @Override
    public float getDefaultGuardRecovery()
        {
        return 0.8F;
        }

    // ----- accessors for subclasses ----------------------------------------

    /**
     * @param nPartition  a partition
     *
     * @return the number of transactions committed in the partition
     */
    public long getPartitionVersionCounter(int nPartition)
        {
        return f_aVersion[nPartition].get();
        }

    /**
     * @param nPartition  a partition
     *
     * @return true: this member is the primary owner of every partition
     */
    public boolean isPrimaryOwner(int nPartition)
        {
        return m_fRunning;
        }

    /**
     * @param nPartition  a partition
     * @param sMapName    a cache name
     *
     * @return read-only entries of the cache in the partition
     */
    public Set getAll(int nPartition, String sMapName)
        {
        Storage storage = f_mapStorage.get(sMapName);
        Set<BinaryEntry> set = new LinkedHashSet<>();
        if (storage != null)
            {
            for (Map.Entry<Binary, Binary> entry : storage.snapshot().entrySet())
                {
                if (getKeyPartition(entry.getKey()) == nPartition)
                    {
                    set.add(new StorageEntry(storage, entry.getKey(), entry.getValue()));
                    }
                }
            }
        return set;
        }

    // ----- serialization and partitioning ------------------------------------

    /**
     * @param o  an object
     *
     * @return its serialized form, or null for null
     */
    public Binary toBinary(Object o)
        {
        if (o == null)
            {
            return null;
            }
        try
            {
            BinaryWriteBuffer buf = new BinaryWriteBuffer(64);
            f_ctxPof.serialize(buf.getBufferOutput(), o);
            return buf.toBinary();
            }
        catch (IOException e)
            {
            throw Base.ensureRuntimeException(e);
            }
        }

    /**
     * @param bin  a serialized object, or null
     *
     * @return the object
     */
    public Object fromBinary(Binary bin)
        {
        try
            {
            return bin == null ? null : f_ctxPof.deserialize(bin.getBufferInput());
            }
        catch (IOException e)
            {
            throw Base.ensureRuntimeException(e);
            }
        }

    /**
     * @param oKey  a key, as an object or serialized
     *
     * @return its partition
     */
    public int getKeyPartition(Object oKey)
        {
        return m_strategy.getKeyPartition(oKey instanceof Binary ? fromBinary((Binary) oKey) : oKey);
        }

    // ----- transactions ----------------------------------------------------

    /**
     * Run the function as a transaction of the partitions, under their locks (taken in order), on
     * behalf of this service's cluster; commit what it changed unless it throws or fCommit is false.
     */
    protected <R> R runTxn(Collection<Integer> colPartitions, boolean fCommit, Function<Txn, R> function)
        {
        Txn     txnOuter    = f_tlTxn.get();
        Txn     txn         = new Txn();
        Cluster clusterPrev = CacheFactory.setCluster(f_cluster);
        f_tlTxn.set(txn);
        try
            {
            for (int nPid : new TreeSet<>(colPartitions))
                {
                txn.lock(nPid);
                }
            R result = function.apply(txn);
            if (fCommit)
                {
                commit(txn);
                }
            return result;
            }
        finally
            {
            txn.unlock();
            f_tlTxn.set(txnOuter);
            CacheFactory.setCluster(clusterPrev);
            }
        }

    /**
     * Raise COMMITTING for each partition's changes, then write every change (including those the
     * interceptors added), tell the cache listeners and raise INSERTED for new entries.
     */
    protected void commit(Txn txn)
        {
        Map<Integer, Set<BinaryEntry>> mapChanged = new TreeMap<>();
        for (StorageEntry entry : txn.changes())
            {
            mapChanged.computeIfAbsent(getKeyPartition(entry.f_binKey), n -> new LinkedHashSet<>()).add(entry);
            }
        for (Map.Entry<Integer, Set<BinaryEntry>> entry : mapChanged.entrySet())
            {
            // Each partition's changes raise only the COMMITTING TransactionEvent here, before the
            // writes. Coherence also raises COMMITTED for the same changes once they are written.
            // An interceptor that waits for COMMITTED is never called by this stub, while one that
            // throws on COMMITTING stops the loop below, so nothing in the transaction is written.
            new PartitionTransactionEvent(entry.getValue()).dispatch(f_listInterceptor);
            }

        Map<String, Set<BinaryEntry>> mapInserted = new HashMap<>();
        Set<Integer>                   setPartitions = new TreeSet<>();
        for (StorageEntry entry : txn.changes())
            {
            setPartitions.add(getKeyPartition(entry.f_binKey));
            entry.f_storage.write(entry);
            if (entry.f_binOrig == null && entry.m_binValue != null)
                {
                mapInserted.computeIfAbsent(entry.f_storage.f_sName, s -> new LinkedHashSet<>()).add(entry);
                }
            }
        for (int nPid : setPartitions)
            {
            f_aVersion[nPid].incrementAndGet();
            }
        for (Map.Entry<String, Set<BinaryEntry>> entry : mapInserted.entrySet())
            {
            List<EventInterceptor> list = f_mapEntryInterceptor.get(entry.getKey());
            if (list != null)
                {
                // Entry interceptors hear only INSERTED here, and only for a key whose value went
                // from absent to present in this transaction. Coherence also raises INSERTING,
                // UPDATING, UPDATED, REMOVING and REMOVED entry events. In this stub, updates and
                // removals reach no entry interceptor at all, and no pre-commit entry event gives
                // one the chance to change or veto an insert.
                new PartitionEntryEvent(entry.getValue()).dispatch(list);
                }
            }
        }

    /**
     * Run the processor against the entries of the keys, one transaction per partition.
     *
     * @return the results by key
     */
    protected Map invokeAll(Storage storage, Collection colKeys, InvocableMap.EntryProcessor processor)
        {
        Map<Integer, List<Object>> mapByPartition = new TreeMap<>();
        for (Object oKey : colKeys)
            {
            mapByPartition.computeIfAbsent(getKeyPartition(oKey), n -> new ArrayList<>()).add(oKey);
            }
        Map mapResult = new LinkedHashMap();
        for (Map.Entry<Integer, List<Object>> entry : mapByPartition.entrySet())
            {
            mapResult.putAll(runTxn(Collections.singleton(entry.getKey()), true,
                    txn -> Objects.requireNonNullElse(processor.processAll(txn.enlist(storage, entry.getValue())),
                            Collections.emptyMap())));
            }
        return mapResult;
        }

    /**
     * Run an asynchronous processor on the service's processing thread and report to it.
     */
    protected void invokeAsync(Storage storage, Collection colKeys, AsynchronousProcessor processor)
        {
        m_executor.execute(() ->
            {
            try
                {
                for (Object oEntry : invokeAll(storage, colKeys, processor.getProcessor()).entrySet())
                    {
                    processor.onResult((Map.Entry) oEntry);
                    }
                }
            catch (Throwable e)
                {
                processor.onException(e);
                }
            processor.onComplete();
            });
        }

    // ----- helpers ---------------------------------------------------------

    /**
     * @return the storage of the named cache, created with its backing map on first use
     */
    protected Storage ensureStorage(String sName)
        {
        Storage storage = f_mapStorage.get(sName);
        if (storage == null)
            {
            synchronized (f_mapStorage)
                {
                storage = f_mapStorage.get(sName);
                if (storage == null)
                    {
                    Cluster clusterPrev = CacheFactory.setCluster(f_cluster);
                    try
                        {
                        Map map = m_manager == null ? new HashMap() : m_manager.instantiateBackingMap(sName);
                        storage = new Storage(sName, map);
                        f_mapStorage.put(sName, storage);
                        }
                    finally
                        {
                        CacheFactory.setCluster(clusterPrev);
                        }
                    }
                }
            }
        return storage;
        }

    /**
     * Hand the backing map of the storage back to the manager.
     */
    protected void release(Storage storage)
        {
        if (m_manager != null)
            {
            m_manager.releaseBackingMap(storage.f_sName, storage.f_map);
            }
        }

    /**
     * Recover or terminate the guarded whose heartbeats are overdue.
     */
    protected void checkGuarded()
        {
        long ldtNow = System.currentTimeMillis();
        for (Guard guard : f_setGuard)
            {
            long cIdle = ldtNow - guard.m_ldtHeartbeat;
            if (cIdle > guard.m_cTimeout)
                {
                guard.release();
                CacheFactory.log("Terminating " + guard.f_guardable + " after " + cIdle + " ms without a heartbeat",
                        Base.LOG_WARN);
                guard.f_guardable.terminate();
                }
            else if (cIdle > guard.m_cTimeout * guard.f_flPctRecover && !guard.m_fRecovering)
                {
                guard.m_fRecovering = true;
                guard.f_guardable.recover();
                }
            }
        }

    /**
     * @return a daemon thread of this service, in this service's cluster
     */
    protected Thread newDaemon(Runnable runnable, String sSuffix)
        {
        Thread thread = new Thread(() ->
            {
            CacheFactory.setCluster(f_cluster);
            runnable.run();
            }, f_sName + sSuffix);
        thread.setDaemon(true);
        return thread;
        }

    /**
     * @return the version encoded so that later versions compare greater
     */
    protected static int encodeVersion(int nMajor, int nMinor, int nMicro, int nPatchSet, int nPatch)
        {
        return (nMajor << 24) | (nMinor << 18) | (nMicro << 12) | (nPatchSet << 6) | nPatch;
        }

    // ----- inner class: Context --------------------------------------------

    /**
     * What the service offers its backing map manager.
     */
    protected class Context
            implements BackingMapManagerContext
        {
        @Override
        public CacheService getCacheService()
            {
            return PartitionedCache.this;
            }

        @Override
        public BackingMapManager getManager()
            {
            return m_manager;
            }

        @Override
        public ClassLoader getClassLoader()
            {
            return m_loader;
            }

        @Override
        public int getKeyPartition(Object oKey)
            {
            return PartitionedCache.this.getKeyPartition(oKey);
            }

        @Override
        public BackingMapContext getBackingMapContext(String sCacheName)
            {
            return f_mapStorage.get(sCacheName);
            }

        @Override
        public Converter getKeyToInternalConverter()
            {
            return PartitionedCache.this::toBinary;
            }

        @Override
        public Converter getKeyFromInternalConverter()
            {
            return o -> fromBinary((Binary) o);
            }

        @Override
        public Converter getValueToInternalConverter()
            {
            return PartitionedCache.this::toBinary;
            }

        @Override
        public Converter getValueFromInternalConverter()
            {
            return o -> fromBinary((Binary) o);
            }
        }

    // ----- inner class: Storage --------------------------------------------

    /**
     * One cache: its backing map of Binary keys and values, the expiry times of its entries and
     * its NamedCache face.
     */
    protected class Storage
            implements BackingMapContext, MapListener
        {
        protected Storage(String sName, Map map)
            {
            f_sName = sName;
            f_map   = map;
            f_cache = new Cache(this);
            if (map instanceof ObservableMap)
                {
                ((ObservableMap) map).addMapListener(this);
                }
            }

        @Override
        public String getCacheName()
            {
            return f_sName;
            }

        @Override
        public BackingMapManagerContext getManagerContext()
            {
            return f_ctx;
            }

        /**
         * @return the entry, joined to the calling thread's transaction; null outside of one
         */
        @Override
        public InvocableMap.Entry getBackingMapEntry(Object oKey)
            {
            Txn txn = f_tlTxn.get();
            if (txn == null)
                {
                return null;
                }
            Binary binKey = (Binary) oKey;
            txn.lock(getKeyPartition(binKey));
            return txn.enlist(this, binKey);
            }

        /**
         * @return the stored value, or null if absent or expired
         */
        protected Binary read(Binary binKey)
            {
            synchronized (f_map)
                {
                Long LExpiry = f_mapExpiry.get(binKey);
                if (LExpiry != null && LExpiry <= System.currentTimeMillis())
                    {
                    f_mapExpiry.remove(binKey);
                    f_map.remove(binKey);
                    }
                return (Binary) f_map.get(binKey);
                }
            }

        /**
         * @return a copy of the live entries
         */
        protected Map<Binary, Binary> snapshot()
            {
            Map<Binary, Binary> map = new LinkedHashMap<>();
            synchronized (f_map)
                {
                for (Object oKey : new ArrayList<>(f_map.keySet()))
                    {
                    Binary binValue = read((Binary) oKey);
                    if (binValue != null)
                        {
                        map.put((Binary) oKey, binValue);
                        }
                    }
                }
            return map;
            }

        /**
         * Write the entry's change to the backing map and tell the cache's listeners.
         */
        protected void write(StorageEntry entry)
            {
            Binary binKey = entry.f_binKey;
            Binary binNew = entry.m_binValue;
            synchronized (f_map)
                {
                if (binNew == null)
                    {
                    f_map.remove(binKey);
                    f_mapExpiry.remove(binKey);
                    }
                else
                    {
                    f_map.put(binKey, binNew);
                    if (entry.m_cExpiry > 0L)
                        {
                        f_mapExpiry.put(binKey, System.currentTimeMillis() + entry.m_cExpiry);
                        }
                    else
                        {
                        f_mapExpiry.remove(binKey);
                        }
                    }
                }
            if (!f_listListener.isEmpty() && !Objects.equals(entry.f_binOrig, binNew))
                {
                MapEvent evt = new MapEvent(f_cache,
                        entry.f_binOrig == null ? MapEvent.ENTRY_INSERTED
                                : binNew == null ? MapEvent.ENTRY_DELETED : MapEvent.ENTRY_UPDATED,
                        entry.getKey(), fromBinary(entry.f_binOrig), entry.getValue());
                for (MapListener listener : f_listListener)
                    {
                    // Listeners are called on the thread that commits, while the partition locks
                    // taken in runTxn are still held, since commit runs before unlock. Coherence
                    // hands map events to its event dispatcher thread, so a listener there never
                    // runs on the caller's thread under those locks. Every listener added through
                    // the cache also gets every change here, with no filter or lite option.
                    evt.dispatch(listener);
                    }
                }
            }

        // ----- MapListener interface: changes made by others -------------

        @Override
        public void entryInserted(MapEvent evt)
            {
            onUnsolicited(evt, false);
            }

        @Override
        public void entryUpdated(MapEvent evt)
            {
            onUnsolicited(evt, false);
            }

        @Override
        public void entryDeleted(MapEvent evt)
            {
            onUnsolicited(evt, true);
            }

        /**
         * Raise an UnsolicitedCommitEvent for a backing map change this service did not make;
         * removals (evictions) are synthetic.
         */
        protected void onUnsolicited(MapEvent evt, boolean fSynthetic)
            {
            if (f_tlTxn.get() == null && m_fRunning)
                {
                StorageEntry entry = new StorageEntry(this, (Binary) evt.getKey(), (Binary) evt.getOldValue());
                entry.m_binValue   = (Binary) evt.getNewValue();
                entry.m_fSynthetic = fSynthetic;
                new PartitionUnsolicitedCommitEvent(Collections.singleton(entry)).dispatch(f_listInterceptor);
                }
            }

        protected final String                 f_sName;
        protected final Map                    f_map;
        protected final Map<Binary, Long>      f_mapExpiry   = new ConcurrentHashMap<>();
        protected final List<MapListener>      f_listListener = new CopyOnWriteArrayList<>();
        protected final Cache                  f_cache;
        }

    // ----- inner class: Txn ------------------------------------------------

    /**
     * The entries a request has reached, and the partition locks it holds.
     */
    protected class Txn
        {
        /**
         * Take the partition's lock for the rest of the transaction.
         */
        protected void lock(int nPid)
            {
            if (f_setLocked.add(nPid))
                {
                f_aLock[nPid].lock();
                }
            }

        protected void unlock()
            {
            for (int nPid : f_setLocked)
                {
                f_aLock[nPid].unlock();
                }
            }

        /**
         * @return the entry of the key, joined to this transaction
         */
        protected StorageEntry enlist(Storage storage, Binary binKey)
            {
            return f_mapEntry.computeIfAbsent(storage, s -> new LinkedHashMap<>())
                    .computeIfAbsent(binKey, bin -> new StorageEntry(storage, bin, storage.read(bin)));
            }

        /**
         * @return the entries of the keys, joined to this transaction
         */
        protected Set<InvocableMap.Entry> enlist(Storage storage, Collection colKeys)
            {
            Set<InvocableMap.Entry> set = new LinkedHashSet<>();
            for (Object oKey : colKeys)
                {
                set.add(enlist(storage, toBinary(oKey)));
                }
            return set;
            }

        /**
         * @return the entries whose value or expiry changed
         */
        protected List<StorageEntry> changes()
            {
            List<StorageEntry> list = new ArrayList<>();
            for (Map<Binary, StorageEntry> map : f_mapEntry.values())
                {
                for (StorageEntry entry : map.values())
                    {
                    if (!Objects.equals(entry.f_binOrig, entry.m_binValue) || entry.m_cExpiry != 0L)
                        {
                        list.add(entry);
                        }
                    }
                }
            return list;
            }

        protected final Map<Storage, Map<Binary, StorageEntry>> f_mapEntry  = new LinkedHashMap<>();
        protected final Set<Integer>                     f_setLocked = new LinkedHashSet<>();
        }

    // ----- inner class: StorageEntry-------------------------------------------

    /**
     * An entry of a backing map, with its value as it was and as it will be written.
     */
    protected class StorageEntry
            implements BinaryEntry
        {
        protected StorageEntry(Storage storage, Binary binKey, Binary binValue)
            {
            f_storage  = storage;
            f_binKey   = binKey;
            f_binOrig  = binValue;
            m_binValue = binValue;
            }

        @Override
        public Object getKey()
            {
            return fromBinary(f_binKey);
            }

        @Override
        public Object getValue()
            {
            return fromBinary(m_binValue);
            }

        @Override
        public Object setValue(Object oValue)
            {
            Object oOld = getValue();
            updateBinaryValue(toBinary(oValue));
            return oOld;
            }

        @Override
        public boolean isPresent()
            {
            return m_binValue != null;
            }

        @Override
        public Binary getBinaryKey()
            {
            return f_binKey;
            }

        @Override
        public Binary getBinaryValue()
            {
            return m_binValue;
            }

        @Override
        public BackingMapManagerContext getContext()
            {
            return f_ctx;
            }

        @Override
        public BackingMapContext getBackingMapContext()
            {
            return f_storage;
            }

        @Override
        public long getExpiry()
            {
            // This returns only the value passed to expire during the current transaction, or 0 if
            // expire was not called. Coherence's BinaryEntry gives the time left before the stored
            // entry expires, or its never-expire or default marker. Here an entry read with a
            // pending expiry time in the expiry map still reports 0.
            return m_cExpiry;
            }

        @Override
        public void expire(long cMillis)
            {
            // In this stub, write stores an expiry only for a positive value, as the current time
            // plus that value. Zero or a negative value, including the never-expire marker, just
            // drops any expiry time already stored. Any nonzero value, even a negative one, marks
            // the entry as changed in Txn.changes, so it is rewritten and raised in COMMITTING
            // even if its value stayed the same.
            m_cExpiry = cMillis;
            }

        /**
         * @return false: the stand-in has no cache loaders
         */
        @Override
        public boolean isValueLoaded()
            {
            return false;
            }

        @Override
        public boolean isSynthetic()
            {
            return m_fSynthetic;
            }

        @Override
        public void remove(boolean fSynthetic)
            {
            m_binValue   = null;
            m_fSynthetic = fSynthetic;
            }

        @Override
        public void updateBinaryValue(Binary binValue)
            {
            m_binValue   = binValue;
            m_fSynthetic = false;
            }

        @Override
        public String toString()
            {
            return "Entry{cache=" + f_storage.f_sName + ", key=" + getKey() + ", value=" + getValue() + '}';
            }

        protected final Storage f_storage;
        protected final Binary  f_binKey;
        protected final Binary  f_binOrig;
        protected Binary        m_binValue;
        protected boolean       m_fSynthetic;
        protected long          m_cExpiry;
        }

    // ----- inner class: Cache ----------------------------------------------

    /**
     * The NamedCache face of a storage; every change runs as a transaction.
     */
    protected class Cache
            extends AbstractMap
            implements NamedCache
        {
        protected Cache(Storage storage)
            {
            f_storage = storage;
            }

        @Override
        public Object get(Object oKey)
            {
            return fromBinary(f_storage.read(toBinary(oKey)));
            }

        @Override
        public boolean containsKey(Object oKey)
            {
            return f_storage.read(toBinary(oKey)) != null;
            }

        @Override
        public Object put(Object oKey, Object oValue)
            {
            return invoke(oKey, entry -> entry.setValue(oValue));
            }

        @Override
        public Object remove(Object oKey)
            {
            return invoke(oKey, entry ->
                {
                Object oOld = entry.getValue();
                ((BinaryEntry) entry).remove(false);
                return oOld;
                });
            }

        @Override
        public void clear()
            {
            invokeAll(keySet(), entry ->
                {
                ((BinaryEntry) entry).remove(false);
                return null;
                });
            }

        @Override
        public int size()
            {
            return f_storage.snapshot().size();
            }

        /**
         * @return a copy of the entries, deserialized
         */
        @Override
        public Set entrySet()
            {
            Map map = new LinkedHashMap();
            for (Map.Entry<Binary, Binary> entry : f_storage.snapshot().entrySet())
                {
                map.put(fromBinary(entry.getKey()), fromBinary(entry.getValue()));
                }
            return map.entrySet();
            }

        @Override
        public Object invoke(Object oKey, InvocableMap.EntryProcessor processor)
            {
            return invokeAll(Collections.singleton(oKey), processor).get(oKey);
            }

        /**
         * Run the processor; an {@link AsynchronousProcessor} runs later and reports to itself.
         */
        @Override
        public Map invokeAll(Collection colKeys, InvocableMap.EntryProcessor processor)
            {
            if (processor instanceof AsynchronousProcessor)
                {
                invokeAsync(f_storage, colKeys, (AsynchronousProcessor) processor);
                return Collections.emptyMap();
                }
            return PartitionedCache.this.invokeAll(f_storage, colKeys, processor);
            }

        @Override
        public Object aggregate(Collection colKeys, InvocableMap.EntryAggregator aggregator)
            {
            Set<Integer> setPartitions = new TreeSet<>();
            for (Object oKey : colKeys)
                {
                setPartitions.add(getKeyPartition(oKey));
                }
            return runTxn(setPartitions, false, txn ->
                {
                Set<InvocableMap.Entry> set = txn.enlist(f_storage, colKeys);
                set.removeIf(entry -> !entry.isPresent());
                return aggregator.aggregate(set);
                });
            }

        @Override
        public Object aggregate(Filter filter, InvocableMap.EntryAggregator aggregator)
            {
            return aggregate(keySet(filter), aggregator);
            }

        @Override
        public Set keySet(Filter filter)
            {
            Set set = new LinkedHashSet();
            for (Object oEntry : entrySet(filter))
                {
                set.add(((Map.Entry) oEntry).getKey());
                }
            return set;
            }

        /**
         * @return the entries that pass the filter, as read-only BinaryEntries
         */
        @Override
        public Set entrySet(Filter filter)
            {
            Set set = new LinkedHashSet();
            for (Map.Entry<Binary, Binary> entry : f_storage.snapshot().entrySet())
                {
                StorageEntry binEntry = new StorageEntry(f_storage, entry.getKey(), entry.getValue());
                if (InvocableMapHelper.evaluateEntry(filter, binEntry))
                    {
                    set.add(binEntry);
                    }
                }
            return set;
            }

        @Override
        public CacheService getCacheService()
            {
            return PartitionedCache.this;
            }

        @Override
        public String getCacheName()
            {
            return f_storage.f_sName;
            }

        @Override
        public void addMapListener(MapListener listener)
            {
            f_storage.f_listListener.add(listener);
            }

        @Override
        public String toString()
            {
            return "NamedCache{" + f_sName + '/' + f_storage.f_sName + '}';
            }

        protected final Storage f_storage;
        }

    // ----- inner classes: events -------------------------------------------

    /**
     * An event of the service about a set of entries; an interceptor's exception fails the request
     * that raised it.
     */
    protected abstract static class ServiceEvent<T extends Enum<T>>
            extends AbstractEvent<T>
        {
        protected ServiceEvent(T type, Set<BinaryEntry> setEntries)
            {
            super(null, type);
            f_setEntries = setEntries;
            }

        /**
         * @return the entries of the event
         */
        public Set<BinaryEntry> getEntrySet()
            {
            return f_setEntries;
            }

        @Override
        public String getDescription()
            {
            return super.getDescription() + ", entries=" + f_setEntries;
            }

        @Override
        protected boolean isMutableEvent()
            {
            // Every event type here, post-commit ones included, is reported as mutable, so an
            // exception thrown by an interceptor propagates to the caller. This holds for INSERTED
            // and for the COMMITTED UnsolicitedCommitEvent, which are raised after the change is
            // written. Coherence treats those post-commit events as immutable and does not fail
            // the request when their interceptors throw. Here, such an exception reaches the
            // thread that made the change even though the write has already happened.
            return true;
            }

        protected final Set<BinaryEntry> f_setEntries;
        }

    /**
     * COMMITTING: the changes of one partition, before they are written.
     */
    protected static class PartitionTransactionEvent
            extends ServiceEvent<TransactionEvent.Type>
            implements TransactionEvent
        {
        protected PartitionTransactionEvent(Set<BinaryEntry> setEntries)
            {
            super(TransactionEvent.Type.COMMITTING, setEntries);
            }
        }

    /**
     * ASSIGNED: a partition assigned to this member, empty.
     */
    protected static class PartitionTransferEvent
            extends ServiceEvent<TransferEvent.Type>
            implements TransferEvent
        {
        protected PartitionTransferEvent(int nPartition)
            {
            super(TransferEvent.Type.ASSIGNED, Collections.emptySet());
            f_nPartition = nPartition;
            }

        @Override
        public int getPartitionId()
            {
            return f_nPartition;
            }

        @Override
        public Map<String, Set<BinaryEntry>> getEntries()
            {
            return Collections.emptyMap();
            }

        protected final int f_nPartition;
        }

    /**
     * COMMITTED: a change made to a backing map by something other than this service.
     */
    protected static class PartitionUnsolicitedCommitEvent
            extends ServiceEvent<UnsolicitedCommitEvent.Type>
            implements UnsolicitedCommitEvent
        {
        protected PartitionUnsolicitedCommitEvent(Set<BinaryEntry> setEntries)
            {
            super(UnsolicitedCommitEvent.Type.COMMITTED, setEntries);
            }
        }

    /**
     * INSERTED: entries new to one cache, after they are written.
     */
    protected static class PartitionEntryEvent
            extends ServiceEvent<EntryEvent.Type>
            implements EntryEvent
        {
        protected PartitionEntryEvent(Set<BinaryEntry> setEntries)
            {
            super(EntryEvent.Type.INSERTED, setEntries);
            }
        }

    // ----- inner class: Guard ----------------------------------------------

    /**
     * The guarding of one Guardable.
     */
    protected class Guard
            implements GuardContext
        {
        protected Guard(Guardable guardable, long cMillis, float flPctRecover)
            {
            f_guardable    = guardable;
            f_flPctRecover = flPctRecover;
            heartbeat(cMillis);
            }

        @Override
        public void heartbeat()
            {
            m_ldtHeartbeat = System.currentTimeMillis();
            m_fRecovering  = false;
            }

        @Override
        public void heartbeat(long cMillis)
            {
            m_cTimeout = cMillis;
            heartbeat();
            }

        @Override
        public void release()
            {
            f_setGuard.remove(this);
            }

        protected final Guardable f_guardable;
        protected final float     f_flPctRecover;
        protected volatile long    m_cTimeout;
        protected volatile long    m_ldtHeartbeat;
        protected volatile boolean m_fRecovering;
        }

    // ----- inner classes: default key strategies -----------------------------

    /**
     * Places a key by the hash of its associated key's serialized form.
     */
    public static class DefaultKeyPartitioningStrategy
            implements KeyPartitioningStrategy
        {
        @Override
        public void init(PartitionedService service)
            {
            m_service = (PartitionedCache) service;
            }

        @Override
        public int getKeyPartition(Object oKey)
            {
            Object oAssoc = m_service.getKeyAssociator().getAssociatedKey(oKey);
            return Math.floorMod(m_service.toBinary(oAssoc == null ? oKey : oAssoc).hashCode(),
                                 m_service.getPartitionCount());
            }

        @Override
        public PartitionSet getAssociatedPartitions(Object oKey)
            {
            PartitionSet parts = new PartitionSet(m_service.getPartitionCount());
            parts.add(getKeyPartition(oKey));
            return parts;
            }

        protected PartitionedCache m_service;
        }

    /**
     * Associates no key with another.
     */
    public static class DefaultKeyAssociator
            implements KeyAssociator
        {
        @Override
        public void init(PartitionedService service)
            {
            }

        @Override
        public Object getAssociatedKey(Object oKey)
            {
            return null;
            }
        }

    // ----- constants and data members ----------------------------------------

    /**
     * The version of this service: 14.1.2.0.0.
     */
    protected static final int VERSION = encodeVersion(14, 1, 2, 0, 0);

    protected final String               f_sName;
    protected final LocalCluster         f_cluster;
    protected final int                  f_cPartitions;
    protected final SimplePofContext     f_ctxPof;
    protected final ReentrantLock[]      f_aLock;
    protected final AtomicLong[]         f_aVersion;
    protected final Context              f_ctx                 = new Context();
    protected final Map<String, Storage> f_mapStorage          = new ConcurrentHashMap<>();
    protected final ThreadLocal<Txn>     f_tlTxn               = new ThreadLocal<>();
    protected final Set<Guard>           f_setGuard            = ConcurrentHashMap.newKeySet();
    protected final ResourceRegistry     f_registry            = new SimpleResourceRegistry();

    protected final List<EventInterceptor>              f_listInterceptor     = new CopyOnWriteArrayList<>();
    protected final Map<String, List<EventInterceptor>> f_mapEntryInterceptor = new ConcurrentHashMap<>();

    protected ExecutorService          m_executor;
    protected ScheduledExecutorService m_timerGuard;
    protected BackingMapManager        m_manager;
    protected KeyPartitioningStrategy  m_strategy   = new DefaultKeyPartitioningStrategy();
    protected KeyAssociator            m_associator = new DefaultKeyAssociator();
    protected ClassLoader              m_loader     = PartitionedCache.class.getClassLoader();
    protected ServiceDependencies      m_deps;
    protected Object                   m_oUserContext;
    protected volatile boolean         m_fRunning;
    }
