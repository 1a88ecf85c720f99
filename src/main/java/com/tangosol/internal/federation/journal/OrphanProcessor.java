/*
 * Removes orphans from one partition of the journal, namely the partition of the key the processor
 * is invoked on. It first reads the partition's envelopes, keeps the ids of those whose journal
 * record still exists and deletes the others. It then deletes each journal record of the partition
 * whose envelope id was not kept, and returns the number of entries removed.
 */
package com.tangosol.internal.federation.journal;

import com.tangosol.internal.federation.service.FederatedCacheComponent;
import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.util.BinaryEntry;
import com.tangosol.util.InvocableMap;

import java.util.HashSet;
import java.util.Set;

/**
 * Sweeps the partition of the entry it is invoked on: removes the envelopes whose journal record
 * is gone and the journal records no envelope points at.
 */
public class OrphanProcessor
        implements InvocableMap.EntryProcessor, PortableObject
    {
    // ----- EntryProcessor interface ---------------------------------------

    /**
     * @return the number of entries removed
     */
    @Override
    public Object process(InvocableMap.Entry entry)
        {
        BackingMapManagerContext ctx      = ((BinaryEntry) entry).getContext();
        FederatedCacheControl    control  = JournalRecordHelper.getControl(ctx);
        FederatedCacheComponent  service  = control.getCacheService();
        String                   sEnv     = control.getEnvelopeCacheName();
        String                   sJournal = control.getJournalCacheName();
        // Both sweeps stay inside this partition, so a bare envelope id in setIds is enough to
        // match a journal record to its envelope.
        int                      nPid     = ctx.getKeyPartition(((BinaryEntry) entry).getBinaryKey());
        Set<Long>                setIds   = new HashSet<>();
        int                      cRemoved = 0;

        // This sweep must finish before the journal sweep, which treats any id missing from setIds
        // as an orphan.
        for (Object o : service.getAll(nPid, sEnv))
            {
            BinaryEntry entryEnv = (BinaryEntry) o;
            // Envelopes with other keys or values, such as a SyncRequest value, are neither kept
            // in setIds nor removed.
            if (entryEnv.getKey() instanceof PartitionAwareLong && entryEnv.getValue() instanceof JournalRecord.Key)
                {
                // The envelope's binary value is the journal record's binary key, so it is looked
                // up without conversion.
                if (JournalRecordHelper.getEntry(ctx, sJournal, entryEnv.getBinaryValue()).isPresent())
                    {
                    setIds.add(((PartitionAwareLong) entryEnv.getKey()).getLong());
                    }
                else
                    {
                    JournalRecordHelper.getEntry(ctx, sEnv, entryEnv.getBinaryKey()).remove(true);
                    cRemoved++;
                    }
                }
            }

        for (Object o : service.getAll(nPid, sJournal))
            {
            BinaryEntry entryJR = (BinaryEntry) o;
            // Example: envelope 10 points at a record that exists and envelope 11 at one that does
            // not; records carry envelope ids 10 and 12. Envelope 11 and record 12 are removed, so
            // the result is 2.
            if (!setIds.contains(((JournalRecord.Key) entryJR.getKey()).getEnvelopeId()))
                {
                JournalRecordHelper.getEntry(ctx, sJournal, entryJR.getBinaryKey()).remove(true);
                cRemoved++;
                }
            }

        return cRemoved;
        }

    // ----- constants ------------------------------------------------------

    /**
     * The shared instance.
     */
    public static final OrphanProcessor INSTANCE = new OrphanProcessor();
    }
