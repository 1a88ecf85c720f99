/*
 * Writes a journal record for changes that were captured outside the service's own commit path,
 * all from one partition. Each captured EntryHolder becomes a JournalRecordEntry and is passed
 * through the control's journal record filter. Changes that no destination wants are dropped. For
 * the rest, process allocates an envelope id, stores the record under a key built from the
 * partition, its version counter and that id, and points a new envelope at the record. The holders
 * travel to the storage member through POF.
 */
package com.tangosol.internal.federation.journal;

import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.util.Binary;
import com.tangosol.util.BinaryEntry;
import com.tangosol.util.InvocableMap;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Journals changes of one partition that were committed outside of the service (without a
 * COMMITTING event): invoked on an envelope key of the partition, it adds a journal record of
 * them and its envelope.
 */
public class UnsolicitedEntryAddProcessor
        implements InvocableMap.EntryProcessor, PortableObject
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Default constructor for serialization.
     */
    public UnsolicitedEntryAddProcessor()
        {
        }

    /**
     * Construct an UnsolicitedEntryAddProcessor.
     *
     * @param setEntries  the changes, all of one partition
     */
    public UnsolicitedEntryAddProcessor(Set<UnsolicitedEntryAddProcessor.EntryHolder> setEntries)
        {
        // process uses the partition of the key it is invoked on, not the holders' own partitions,
        // so the caller must invoke it on a key in the same partition as the changes.
        m_setEntries = setEntries;
        }

    // ----- EntryProcessor interface ---------------------------------------

    /**
     * @return the envelope id, or null if no destination wants the changes
     */
    @Override
    public Object process(InvocableMap.Entry entry)
        {
        BackingMapManagerContext ctx        = ((BinaryEntry) entry).getContext();
        FederatedCacheControl    control    = JournalRecordHelper.getControl(ctx);
        int                      nPid       = ctx.getKeyPartition(((BinaryEntry) entry).getBinaryKey());
        // A LinkedHashSet keeps the holders' iteration order in the journal record.
        Set<JournalRecordEntry>  setEntries = new LinkedHashSet<>();
        Set<String>              setDest    = new HashSet<>();

        for (EntryHolder holder : m_setEntries)
            {
            // Builds the journal entry from the captured cache name, key, value and expiry, tagged
            // with the local participant name.
            JournalRecordEntry entryJR = new JournalRecordEntry(holder.m_sCacheName, holder.m_binKey, holder.m_binValue,
                                             null, ctx, control.getLocalParticipantName(), holder.m_cExpiry);
            // Returns the names of the destinations that want this change; an empty set means none
            // does.
            Set<String>        set     = control.getJournalRecordFilter().evaluate(entryJR);

            // Example: holder A maps to {B, C} and holder X to an empty set, so only A is
            // journaled and setDest becomes {B, C}.
            if (!set.isEmpty())
                {
                setEntries.add(entryJR);
                setDest.addAll(set);
                }
            }

        // Nothing is allocated or written when no change matched, including when m_setEntries is
        // empty.
        if (setEntries.isEmpty())
            {
            return null;
            }

        // One envelope id covers all the kept changes, and it is allocated for the union of their
        // destinations.
        long              nEnvId = JournalRecordHelper.allocateEnvelopeId(ctx, nPid, setDest);
        // The envelope id inside this key is what OrphanProcessor compares against the partition's
        // envelope ids.
        JournalRecord.Key key    = new JournalRecord.Key(nPid, control.getPartitionVersionCounter(nPid), nEnvId);
        // The key is converted to its internal binary form once, so the same Binary serves as the
        // journal cache key and as the envelope's value.
        Binary            binKey = (Binary) ctx.getKeyToInternalConverter().convert(key);

        JournalRecordHelper.getEntry(ctx, control.getJournalCacheName(), binKey).setValue(new JournalRecord(setEntries));
        // The envelope stores the record's binary key directly as its value; OrphanProcessor
        // deletes an envelope whose key finds no record.
        JournalRecordHelper.getEntry(ctx, control.getEnvelopeCacheName(), new PartitionAwareLong(nPid, nEnvId))
                .updateBinaryValue(binKey);
        // Records the destinations wanted for this journal key with the control.
        control.addDestinationsForJRKey(binKey, setDest);

        return nEnvId;
        }

    // ----- PortableObject interface ---------------------------------------

    @Override
    public void readExternal(PofReader in) throws IOException
        {
        // The holders are read into a LinkedHashSet, which keeps the order in which they were
        // written.
        m_setEntries = (Set<EntryHolder>) in.readCollection(0, new LinkedHashSet<>());
        }

    @Override
    public void writeExternal(PofWriter out) throws IOException
        {
        out.writeCollection(0, m_setEntries);
        }

    // ----- inner class: EntryHolder ---------------------------------------

    /**
     * One change committed outside of the service.
     */
    public static class EntryHolder
            implements PortableObject
        {
        /**
         * Default constructor for serialization.
         */
        public EntryHolder()
            {
            }

        /**
         * Capture the change of an entry.
         *
         * @param binEntry  the changed entry
         */
        public EntryHolder(BinaryEntry binEntry)
            {
            m_sCacheName = binEntry.getBackingMapContext().getCacheName();
            m_binKey     = binEntry.getBinaryKey();
            // A null value marks a removal, since the entry was absent when it was captured.
            m_binValue   = binEntry.isPresent() ? binEntry.getBinaryValue() : null;
            m_cExpiry    = binEntry.getExpiry();
            // The partition is computed from the binary key at capture time and carried across
            // serialization.
            m_nPartition = binEntry.getContext().getKeyPartition(m_binKey);
            }

        /**
         * @return the partition of the entry
         */
        public int getPartition()
            {
            return m_nPartition;
            }

        @Override
        public void readExternal(PofReader in) throws IOException
            {
            // These property indexes must stay in step with writeExternal.
            m_sCacheName = in.readString(0);
            m_binKey     = in.readBinary(1);
            m_binValue   = in.readBinary(2);
            m_cExpiry    = in.readLong(3);
            m_nPartition = in.readInt(4);
            }

        @Override
        public void writeExternal(PofWriter out) throws IOException
            {
            out.writeString(0, m_sCacheName);
            out.writeBinary(1, m_binKey);
            out.writeBinary(2, m_binValue);
            out.writeLong(3, m_cExpiry);
            out.writeInt(4, m_nPartition);
            }

        @Override
        public boolean equals(Object o)
            {
            // Equality uses only the cache name and key, so two changes to the same key are equal
            // and a Set keeps only the first one added.
            return o instanceof EntryHolder && Objects.equals(m_sCacheName, ((EntryHolder) o).m_sCacheName)
                   && Objects.equals(m_binKey, ((EntryHolder) o).m_binKey);
            }

        @Override
        public int hashCode()
            {
            // Hashes the same two fields that equals compares.
            return Objects.hash(m_sCacheName, m_binKey);
            }

        /**
         * The cache name.
         */
        private String m_sCacheName;

        /**
         * The key.
         */
        private Binary m_binKey;

        /**
         * The value, null for a removal.
         */
        private Binary m_binValue;

        /**
         * The expiry.
         */
        private long m_cExpiry;

        /**
         * The partition.
         */
        private int m_nPartition;
        }

    // ----- data members ---------------------------------------------------

    /**
     * The changes.
     */
    private Set<EntryHolder> m_setEntries;
    }
