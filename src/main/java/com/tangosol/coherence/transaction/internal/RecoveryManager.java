/*
 * Recovers the transactions left unfinished by a remote member that leaves a running cluster, on
 * storage-enabled members of the service. initiateRecovery hands a RecoveryHandler to the service
 * thread pool. The handler claims the failed member in the recovery table with a conditional put
 * so that only one member proceeds, and it adds any members the failed member had itself claimed.
 * Their block ids are marked through RecoveryProcessor, and each table is then aggregated with
 * RecoveryFilter to find locked keys per xid. Each xid is committed when the versions table holds
 * a commit version for it and rolled back otherwise.
 */
package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.Schema;
import com.tangosol.coherence.transaction.internal.storage.Session;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.TableInfoImpl;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;
import com.tangosol.io.ExternalizableLite;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.Member;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.NamedCache;
import com.tangosol.net.Service;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.ValueExtractor;
import com.tangosol.util.extractor.IdentityExtractor;
import com.tangosol.util.extractor.KeyExtractor;
import com.tangosol.util.filter.EqualsFilter;
import com.tangosol.util.filter.ExtractorFilter;
import com.tangosol.util.filter.NotFilter;
import com.tangosol.util.filter.PresentFilter;
import com.tangosol.util.processor.ConditionalPut;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The RecoveryManager is responsible for detecting and recovering
 * transactions that need recovery.  In the case of a member having
 * left the cluster it will initiate a process to determine what transactions
 * need to be recovered due to the failure.  These transactions will
 * then be committed or rolled back.
 *
 */
public class RecoveryManager
    {
    /**
     * Constructs a new RecoveryManager.
     */
    public RecoveryManager()
        {
        }

    /**
     * Initiates recovery for a remote member that has left a running cluster.
     */
    public void initiateRecovery(MemberEvent evt)
        {
        Service service = evt.getService();

        // Only a remote member's departure from a still-running cluster starts recovery; the local
        // member's own leave event and events during cluster shutdown are ignored.
        if (!evt.isLocal() && service.getCluster().isRunning())
            {
            ServiceContext context =
                ServiceContext.getContext(service.getInfo().getServiceName());

            // Only storage-enabled members with a registered context schedule a handler; every
            // such member receiving the event does so, and the ownership claim inside the handler
            // decides which one proceeds.
            if (context != null && context.isStorageEnabled())
                {
                CacheFactory.log(
                    String.format("%s %s", "RecoveryManager - Member Left:", evt.getMember().toString()),
                    CacheFactory.LOG_INFO);
                // The handler runs on the service's thread pool, so the member-event callback
                // returns without waiting on cache calls.
                context.getThreadPool().execute(getRecoveryHandler(evt,
                    context));
                }
            }
        }

    /**
     * Return an appropriate recovery handler.
     *
     * @param evt       the member event
     * @param context   the ServiceContext
     *
     * @return  a RecoveryHandler
     */
    protected RecoveryHandler getRecoveryHandler(MemberEvent evt,
            ServiceContext context)
        {
        // Handler creation is kept in its own overridable method so a subclass can supply a
        // different RecoveryHandler.
        return new RecoveryHandler(evt, context);
        }

    /**
     * Defines the actual processing to determine recovery actions
     * for extracted transactions.
     */
    protected class RecoveryHandler
            implements Runnable
        {
        /**
         * Constructs a new RecoveryHandler.
         */
        protected RecoveryHandler(MemberEvent evt, ServiceContext context)
            {
            m_event   = evt;
            m_context = context;
            }

        // ----- Runnable interface ---------------------------------------------

        /**
         * {@inheritDoc}
         */
        @Override
        public void run()
            {
            try
                {
                // Every storage member receives the event, so this claim picks the single member
                // that continues; the others return with no further work.
                if (!attemptToTakeOwnership())
                    {
                    return;
                    }
                
                CacheFactory.log(String.format("%s %s", "Took recovery ownership of member:", m_event.getMember().toString()),
                CacheFactory.LOG_INFO);
                
                // Adds the members the failed member had itself claimed and not yet released, so
                // their unfinished recovery is taken over as well.
                Set<Member> setMembers = getMembersToRecover(m_event.getMember());

                RecoveryProcessor         processor   =
                    new RecoveryProcessor(m_context.getServiceName());
                XidManager                xidManager  =
                    m_context.getXidManager();
                // Block ids are kept per member so the second loop recovers only members that had
                // blocks.
                Map<Member, Set>          mapBlocks   = new HashMap<>();

                for (Member member : setMembers)
                    {
                    Set setBlocks = xidManager.getBlockIds(member);

                    // A null result means the XidManager has no blocks for that member; such a
                    // member is neither marked nor recovered.
                    if (setBlocks != null)
                        {
                        mapBlocks.put(member, setBlocks);
                        processor.addBlocks(setBlocks);
                        }
                    }

                Schema schema = m_context.getSchema();

                // Invoking on every partition-set key runs the processor where those keys are
                // stored and marks the collected blocks for recovery in each member's local state.
                // This has to finish before recoverMember queries for locked xids.
                schema.getRecoveryTable().invokeAll(schema.getPartitionSetKeys(),
                    processor);

                for (Member member : setMembers)
                    {
                    Set setBlocks = mapBlocks.get(member);

                    if (setBlocks != null)
                        {
                        recoverMember(member, setBlocks);
                        }
                    }
                }
            catch (Exception e)
                {
                // Failures are logged only while ownership-enabled members remain; otherwise they
                // are dropped without output.
                if (m_context.hasOwnershipEnabledMembers())
                    {
                    CacheFactory.log("An exception occurred during recovery: " + e, CacheFactory.LOG_WARN);
                    CacheFactory.log(e);
                    }
                }
            }

        /**
         * Returns true only when this member has inserted itself as the value under the failed
         * member's key. The ConditionalPut writes only when no entry is present, and with its
         * return flag set it gives back the existing value when it does not write. A null result
         * therefore means the claim succeeded, and a non-null one is the member already recovering
         * it. Any failure is rethrown as IllegalStateException and ends run through its catch
         * block.
         */
        private boolean attemptToTakeOwnership()
            {
            try
                {
                Schema schema = m_context.getSchema();
                
                Member failedMember = m_event.getMember();
                
                ConditionalPut ownershipProcessor = new ConditionalPut<>(new NotFilter(
                    PresentFilter.INSTANCE), schema.getLocalMember(), true);

                return (schema.getRecoveryTable().invoke(
                    failedMember, ownershipProcessor) == null);
                }
            catch (Exception e)
                {
                throw new IllegalStateException(String.format("%s %s : %s", "An exception occurred attempting to take recovery ownership of", m_event.getMember(), e),
                        e);
                }
            }

        /**
         * Defines the actual recovery action for a member.
         *
         * @param  member  that member for which recovery will be performed
         * @param  setBlocks   the block ids associated with the member
         */
        protected void recoverMember(Member member, Set setBlocks)
            {
            // Locked xids are found first and then completed. The ownership entry is removed only
            // after every transaction has been committed or rolled back, so an exception partway
            // through leaves the claim in the recovery table.
            CacheFactory.log(String.format("%s %s", "Recovering member:",
                    member.toString()), CacheFactory.LOG_DEBUG);

            Map<String, Map<Long, Set<XidSyntheticKey>>> mapLockedKeys =
                    getXidsNeedingRecovery(setBlocks);

            completeTransactions(mapLockedKeys);

            // recovery is done, release our ownership entry in the
            // recovery table
            m_context.getSchema().getRecoveryTable().remove(member);
            }

        /**
         * Return the set of members transitively related by ownership which
         * must be recovered.
         *
         * @return  {@link Set} containing {@link Member}s to recover
         */
        private Set<Member> getMembersToRecover(Member member)
            {
            // Recursive: the result holds the member itself plus, for every member the recovery
            // table shows it had claimed, that member's own set. For example, if C left while
            // recovering B, and B had been recovering A, the result is {C, B, A}.
            Set<Member> set = new HashSet<>();
            
            set.add(member);

            Set<Member> setMembers = getRecoveryOwnership(member);
            
            for (Member m : setMembers)
                {
                set.addAll(getMembersToRecover(m));
                }
            
            return set;
            }
        
        private Set<Member> getRecoveryOwnership(Member member)
            {
            // The recovery table maps a failed member to the member that claimed it, so filtering
            // on the value returns the failed members that this member had claimed.
            return m_context.getSchema().getRecoveryTable().keySet(new EqualsFilter(
                IdentityExtractor.INSTANCE, member));
            }

        /**
         * Extract the xids needing recovery and their corresponding keys
         * aggregated by table and xid.
         *
         * @return  Map containing the information
         */
        private Map<String, Map<Long, Set<XidSyntheticKey>>> getXidsNeedingRecovery(
            Set setBlocks)
            {
            Service service           = m_event.getService();
            String  sService          = service.getInfo().getServiceName();
            XidManager xidManager     = m_context.getXidManager();
            Schema schema             = m_context.getSchema();
            Set<String> setTables     = schema.getLogicalTableNames();
            Map<String, Map<Long, Set<XidSyntheticKey>>> mapLockedKeys =
                new HashMap<>();

            // Runs one aggregation per logical table. RecoveryFilter narrows the values table to
            // keys locked by xids in the given blocks that this member's partitions still depend
            // on. The XidManager aggregator's result is used as a map from xid id to those keys.
            for (String sTable : setTables)
                {
                TableInfo                  tableInfo  =
                    new TableInfoImpl(sTable, sService);
                InvocableMap.EntryAggregator aggregator =
                    xidManager.getLockedXidsAggregator(tableInfo);
                NamedCache                 cache      =
                    schema.getValuesTableByName(sTable,
                        service.getContextClassLoader());
                Filter                     filter     =
                    new RecoveryFilter(sService, setBlocks);
                Map<Long, Set<XidSyntheticKey>> mapKeys   =
                    (Map<Long, Set<XidSyntheticKey>>) cache.aggregate(filter,
                        aggregator);

                // Tables with no matching locks are left out, so completeTransactions only
                // iterates over tables that have work.
                if (mapKeys != null && !mapKeys.isEmpty())
                    {
                    mapLockedKeys.put(sTable, mapKeys);
                    }
                }

            return mapLockedKeys;
            }

        /**
         * Given xids and their objects complete the transactions.
         *
         * @param  mapTableKeys  {@link Map} of xids and their {@link Set} of keys
         */
        private void
            completeTransactions(Map<String, Map<Long, Set<XidSyntheticKey>>> mapTableKeys)
            {
            Service service         = m_event.getService();
            String  sService        = service.getInfo().getServiceName();

            for (Map.Entry<String, Map<Long, Set<XidSyntheticKey>>> entry :
                    mapTableKeys.entrySet())
                {
                Map<Long, Set<XidSyntheticKey>> mapKeys = entry.getValue();
                String                          sTable  = entry.getKey();

                for (Map.Entry<Long, Set<XidSyntheticKey>> keysEntry :
                        mapKeys.entrySet())
                    {
                    completeTransaction(sService, sTable, keysEntry);
                    }
                }
            }

        /**
         * Complete a transaction at the instruction of the RecoveryManager.  If the transaction
         * was committed it will retrieve the commit version from the versions table.
         *
         * @param sService  the service name
         * @param sTable    the entity name
         * @param entry     xids with their associated set of keys
         */
        private void completeTransaction(String sService,
                                         String sTable,
                                         Map.Entry<Long, Set<XidSyntheticKey>> entry)
            {
            // The map key is unboxed to a long xid id and wrapped as a SimpleXid to rebuild the
            // transaction.
            long                                 lXid    = entry.getKey();
            Set<XidSyntheticKey>                setKeys = entry.getValue();
            SimpleXid                            xid     = new SimpleXid(lXid);
            // Whether any commit version was recorded for this xid decides between commit and
            // rollback below.
            Set<Map.Entry<XidSyntheticKey, Long>> setResults =
                determineEndState(sService, sTable, lXid);
            Session                              session = new Session();

            // The session is seeded with the locked keys, so the rebuilt transaction acts on
            // exactly those keys in this table.
            session.recordSyntheticKeys(sTable, setKeys);

            Transaction tx = new TransactionImpl(xid, session, true, true, m_context);

            // A matching versions-table entry means a commit version exists, and its value becomes
            // the commit version. Only the first entry's value is used, even when several match.
            if (setResults != null && !setResults.isEmpty())
                {
                Map.Entry<XidSyntheticKey, Long> resultEntry = setResults.iterator().next();
                tx.setCommitVersion(resultEntry.getValue());

                tx.commit();
                }
            else
                {
                // With no recorded version, the transaction is rolled back.
                tx.rollback();
                }

            // collect jmx stats
            LocalMemberState.getMemberState(sService).getJmxStats().incrementRecoveredCount();
            }

        /**
         * Returns the versions-table entries whose key yields this xid id through XidExtractor; an
         * empty set means no commit version exists. The context is looked up by service name here
         * rather than taken from m_context.
         */
        private Set<Map.Entry<XidSyntheticKey, Long>> determineEndState(String sService,
                                                                        String sTable,
                                                                        long lXid)
            {
            ServiceContext ctx            = ServiceContext.getContext(sService);
            Schema schema                 = ctx.getSchema();
            NamedCache versionTable       = schema.getVersionsTableByName(sTable,
                    ctx.getService().getContextClassLoader());

            return versionTable.entrySet(new EqualsFilter(new KeyExtractor(
                new XidExtractor()), lXid));
            }

        /**
         * The member event which initiated the recovery.
         */
        private volatile MemberEvent m_event;

        /**
         * The associated ServiceContext.
         */
        private volatile ServiceContext m_context;
        }

    /**
     * Defines the writes actions against the inter service RecoveryTable.
     */
    public static class RecoveryProcessor
            implements InvocableMap.EntryProcessor, ExternalizableLite, PortableObject
        {
        /**
         * Construct a new RecoveryProcessor.
         */
        public RecoveryProcessor()
            {
            }

        /**
         * Construct a new RecoveryProcessor.
         */
        public RecoveryProcessor(String sService)
            {
            m_sService = sService;
            }

        /**
         * Add blocks to the RecoveryProcessor.
         *
         * @param  setBlocks  Set containing the block ids
         */
        public void addBlocks(Set setBlocks)
            {
            // Blocks from several members accumulate in one set, so a single invocation marks them
            // all; duplicates collapse.
            m_setBlocks.addAll(setBlocks);
            }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object process(InvocableMap.Entry entry)
            {
            // The entry itself is ignored. The processor acts only on the local member state where
            // it runs, and the caller does not use its null result.
            process();
            return null;
            }

        /**
         * {@inheritDoc}
         */
        @Override
        public Map processAll(Set setEntries)
            {
            // The blocks are marked once per call rather than once per entry, so a call covering
            // many keys does the work only once.
            process();
            return null;
            }

        /**
         * Implements the specific altering of the LPS.
         */
        private void process()
            {
            // Marks the blocks in this member's state for the named service; RecoveryFilter later
            // consults that same local state.
            LocalMemberState.getMemberState(m_sService).markForRecovery(m_setBlocks);
            }

        // ----- ExternalizableLite interface -----------------------------------

        /**
         * {@inheritDoc}
         */
        @Override
        public void readExternal(DataInput in)
                throws IOException
            {
            // The field order must match writeExternal. Blocks are read into the existing set, so
            // they add to whatever it already holds.
            m_sService = (String) ExternalizableHelper.readObject(in);

            ExternalizableHelper.readCollection(in, m_setBlocks, null);
            }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeExternal(DataOutput out)
                throws IOException
            {
            ExternalizableHelper.writeObject(out, m_sService);

            ExternalizableHelper.writeCollection(out, m_setBlocks);
            }

        // ----- PortableObject interface ---------------------------------------

        /**
         * {@inheritDoc}
         */
        @Override
        public void readExternal(PofReader in)
                throws IOException
            {
            // POF index 1 holds the service name and index 2 holds the blocks, as writeExternal
            // below writes them.
            m_sService = in.readObject(1);
            
            in.readCollection(2, m_setBlocks);
            }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeExternal(PofWriter out)
                throws IOException
            {
            out.writeObject(1, m_sService);
            
            out.writeCollection(2, m_setBlocks);
            }

        // ----- data members ---------------------------------------------------

        /**
         * The service name.
         */
        private String             m_sService;

        /**
         * Set of block ids to be recovered.
         */
        private Set                m_setBlocks           = new HashSet();
        }

    /**
     * Defines a ValueExtractor part of the extraction chain to remove the key
     * from the result.
     */
    public static class XidExtractor
            implements ValueExtractor, ExternalizableLite, PortableObject
        {
        /**
         * Construct a new XidExtractor.
         */
        public XidExtractor()
            {
            }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object extract(Object o)
            {
            // Only an XidSyntheticKey yields an xid. Any other object, or a key without an xid,
            // extracts null, which never equals the long passed to the EqualsFilter.
            TransactionId xid = null;

            if (o instanceof XidSyntheticKey)
                {
                xid = ((XidSyntheticKey) o).getXid();
                }

            // Returns the xid's numeric id so it can be compared with the long xid used by
            // determineEndState.
            return xid == null ? null : xid.getId();
            }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getCanonicalName()
            {
            return "xid";
            }

        // ----- ExternalizableLite interface -----------------------------------

        /**
         * {@inheritDoc}
         */
        @Override
        public void readExternal(DataInput in)
                throws IOException
            {
            }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeExternal(DataOutput out)
                throws IOException
            {
            }

        // ----- PortableObject interface ---------------------------------------

        /**
         * {@inheritDoc}
         */
        @Override
        public void readExternal(PofReader in)
                throws IOException
            {
            }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeExternal(PofWriter out)
                throws IOException
            {
            }
        }

    /**
     * Defines a custom Filter used to extract {@link XidSyntheticKey} which
     * are true transaction participants on this storage enabled member.  The
     * LPS must be checked to ensure we get a current and partition specific
     * picture of the global participants representing local specific
     * participants (our current set of true answers).
     */
    public static class RecoveryFilter
            extends ExtractorFilter
        {
        /**
         * Construct a new RecoveryFilter.
         */
        public RecoveryFilter()
            {
            // The no-argument form leaves the extractor and service name to deserialization; only
            // the block set is created, because readCollection adds into it.
            m_setBlocks = new HashSet();
            }

        /**
         * Construct a new RecoveryFilter.
         */
        public RecoveryFilter(String sService, Set setBlocks)
            {
            // A KeyExtractor over IdentityExtractor hands evaluateExtracted the entry key itself.
            super(new KeyExtractor(IdentityExtractor.INSTANCE));
            m_sService = sService;
            // The blocks are copied, so later changes to the caller's set do not change this
            // filter.
            m_setBlocks = new HashSet(setBlocks);
            }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean evaluateExtracted(Object oKey)
            {
            // the extracted value is the entry key itself
            boolean                fResult    = false;
            // The casts require every key in the values table to be an XidSyntheticKey holding a
            // SimpleXid; any other type throws ClassCastException.
            XidSyntheticKey        key        = (XidSyntheticKey) oKey;
            SimpleXid              xid        = (SimpleXid) key.getXid();

            // The cheap block check runs first, so only keys locked from a block under recovery
            // reach the partition lookup.
            if (m_setBlocks.contains(xid.getBlockId()))
                {
                SyntheticKey     synKey     =
                    new SyntheticKey(key.getKey());

                // The partition comes from the wrapped key. The entry matches only if that
                // partition's dependency manager on this member still lists the xid, so keys whose
                // transaction is no longer a dependency are skipped.
                fResult = LocalMemberState.getMemberState(m_sService)
                    .getLocalPartitionState(synKey.getPartition())
                    .getDependencyManager().containsDependency(xid);
                }

            return fResult;
            }

        // ----- ExternalizableLite interface -----------------------------------

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeExternal(DataOutput out)
                throws IOException
            {
            // Superclass state is written first, matching readExternal, followed by the service
            // name and the blocks.
            super.writeExternal(out);

            writeObject(out, m_sService);

            writeCollection(out, m_setBlocks);
            }

        /**
         * {@inheritDoc}
         */
        @Override
        public void readExternal(DataInput in)
                throws IOException
            {
            super.readExternal(in);

            m_sService = (String) readObject(in);

            readCollection(in, m_setBlocks, null);
            }

        // ----- PortableObject interface ---------------------------------------

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeExternal(PofWriter out)
                throws IOException
            {
            super.writeExternal(out);

            // The service name and blocks follow the superclass fields and are read back at the
            // same indices 1 and 2.
            out.writeString(1, m_sService);
            
            out.writeCollection(2, m_setBlocks);
            }

        /**
         * {@inheritDoc}
         */
        @Override
        public void readExternal(PofReader in)
                throws IOException
            {
            super.readExternal(in);

            m_sService = in.readString(1);
            
            // Blocks are added to the existing collection, which the no-argument constructor
            // creates before deserialization.
            in.readCollection(2, m_setBlocks);
            }

        // ----- data members ---------------------------------------------------

        /**
         * The service name.
         */
        private String     m_sService;

        /**
         * The block ids to be recovered by this filter.
         */
        private Collection m_setBlocks;
        }
    }
