package com.tangosol.internal.federation.journal;

import com.tangosol.internal.federation.service.FederatedCacheComponent;
import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.util.BinaryEntry;
import com.tangosol.util.InvocableMap;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Collects the journal records of a set of envelope entries, joining split records. The record
 * of a SyncRequest envelope is a snapshot of the partition's caches federated to its participant.
 */
public class EnvelopeAggregator
        implements InvocableMap.EntryAggregator, PortableObject
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Default constructor for serialization.
     */
    public EnvelopeAggregator()
        {
        }

    /**
     * Construct an EnvelopeAggregator.
     *
     * @param ctx  the context of the service (not serialized; the entries' context is used then)
     */
    public EnvelopeAggregator(BackingMapManagerContext ctx)
        {
        m_ctx = ctx;
        }

    // ----- EntryAggregator interface --------------------------------------

    @Override
    public Object aggregate(Set setEntries)
        {
        Map<PartitionAwareLong, JournalRecord> map   = new HashMap<>();
        boolean                                fSync = false;

        for (Object o : setEntries)
            {
            BinaryEntry              entry  = (BinaryEntry) o;
            BackingMapManagerContext ctx    = m_ctx == null ? entry.getContext() : m_ctx;
            PartitionAwareLong       key    = (PartitionAwareLong) entry.getKey();
            Object                   oValue = entry.getValue();
            JournalRecord            record;

            if (SyncRequest.isSyncRequest(oValue))
                {
                fSync  = true;
                record = snapshot(ctx, key.getPartitionId(), ((SyncRequest) oValue).getParticipant());
                }
            else
                {
                record = JournalRecordHelper.loadJournalRecord(ctx, entry.getBinaryValue());
                }

            if (record != null)
                {
                map.put(key, record);
                }
            }

        return new Result(map, fSync);
        }

    /**
     * @return a record of every entry of the partition in the caches federated to the participant,
     *         null if there is none
     */
    protected JournalRecord snapshot(BackingMapManagerContext ctx, int nPid, String sParticipant)
        {
        FederatedCacheControl   control    = JournalRecordHelper.getControl(ctx);
        FederatedCacheComponent service    = control.getCacheService();
        String                  sLocal     = control.getLocalParticipantName();
        Set<JournalRecordEntry> setEntries = new LinkedHashSet<>();

        for (Enumeration e = service.getCacheNames(); e.hasMoreElements(); )
            {
            String sCache = (String) e.nextElement();

            if (control.isFederated(sCache)
                && control.getBackingMapManager().ensureMetadata(sCache).getParticipantMetadata(sParticipant) != null)
                {
                for (Object o : service.getAll(nPid, sCache))
                    {
                    BinaryEntry entry = (BinaryEntry) o;
                    setEntries.add(new JournalRecordEntry(sCache, entry.getBinaryKey(), entry.getBinaryValue(),
                                                          null, ctx, sLocal, entry.getExpiry()));
                    }
                }
            }

        return setEntries.isEmpty() ? null : new JournalRecord(setEntries);
        }

    // ----- inner class: Result --------------------------------------------

    /**
     * The records found, by envelope key, and whether a replicate-all request was among them.
     */
    public static class Result
            implements PortableObject
        {
        /**
         * Default constructor for serialization.
         */
        public Result()
            {
            }

        /**
         * Construct a Result.
         *
         * @param map    the records by envelope key
         * @param fSync  whether a SyncRequest envelope was among the keys
         */
        public Result(Map<PartitionAwareLong, JournalRecord> map, boolean fSync)
            {
            m_map   = map;
            m_fSync = fSync;
            }

        /**
         * @return the records by envelope key
         */
        public Map<PartitionAwareLong, JournalRecord> getMap()
            {
            return m_map;
            }

        /**
         * @return true if a SyncRequest envelope was among the keys
         */
        public boolean isSyncRequest()
            {
            return m_fSync;
            }

        @Override
        public void readExternal(PofReader in) throws IOException
            {
            m_map   = in.readMap(0, new HashMap<>());
            m_fSync = in.readBoolean(1);
            }

        @Override
        public void writeExternal(PofWriter out) throws IOException
            {
            out.writeMap(0, m_map);
            out.writeBoolean(1, m_fSync);
            }

        /**
         * The records by envelope key.
         */
        private Map<PartitionAwareLong, JournalRecord> m_map;

        /**
         * Whether a SyncRequest envelope was among the keys.
         */
        private boolean m_fSync;
        }

    // ----- data members ---------------------------------------------------

    /**
     * The context of the service, when not serialized.
     */
    private transient BackingMapManagerContext m_ctx;
    }
