package com.tangosol.internal.federation.journal;

import com.tangosol.internal.federation.service.FederatedCacheComponent;
import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.net.partition.SimplePartitionKey;
import com.tangosol.util.Binary;
import com.tangosol.util.BinaryEntry;
import com.tangosol.util.Converter;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Static helpers to build, read and remove journal records and to attribute a committed change
 * to the participant it came from.
 */
public class JournalRecordHelper
    {
    /**
     * Deserialize a journal record, e.g. one joined from its segments.
     *
     * @param binValue               the record in internal form
     * @param convValueFromInternal  the value converter of the journal cache
     *
     * @return the record
     */
    public static JournalRecord fromInternalJournalRecord(Binary binValue, Converter convValueFromInternal)
        {
        return (JournalRecord) convValueFromInternal.convert(binValue);
        }

    /**
     * @param binEntry  a committing entry
     *
     * @return true if the entry was logically deleted by a remote change and must be removed once
     *         journaled
     */
    public static boolean isMarkedForDelete(BinaryEntry binEntry)
        {
        return BIN_DELETED.equals(binEntry.getBinaryValue());
        }

    /**
     * Build the journal record entry of a committing entry; a change applied from a remote
     * participant keeps that participant as its source.
     *
     * @param binEntry  the committing entry
     *
     * @return the journal record entry
     */
    public static JournalRecordEntry instantiateJournalRecordEntry(BinaryEntry binEntry)
        {
        BackingMapManagerContext ctx      = binEntry.getContext();
        String                   sCache   = binEntry.getBackingMapContext().getCacheName();
        Binary                   binKey   = binEntry.getBinaryKey();
        Binary                   binValue = binEntry.isPresent() ? binEntry.getBinaryValue() : null;
        Map.Entry<String, Binary> remote  = s_tlRemoteChanges.get().remove(new SimpleImmutableEntry<>(sCache, binKey));
        String                   sSource  = remote != null && Objects.equals(remote.getValue(), binValue)
                                            ? remote.getKey() : getControl(ctx).getLocalParticipantName();

        return new JournalRecordEntry(sCache, binKey, BIN_DELETED.equals(binValue) ? null : binValue,
                                      null, ctx, sSource, binEntry.getExpiry());
        }

    /**
     * @param setEntries  the entries
     *
     * @return a new journal record of the entries
     */
    public static JournalRecord instantiateJournalRecord(Set<JournalRecordEntry> setEntries)
        {
        return new JournalRecord(setEntries);
        }

    // ----- helpers for the journal processors ------------------------------

    /**
     * Note that a change about to be committed to an entry comes from a remote participant; the
     * commit journals it on this thread.
     *
     * @param sCache        the cache name
     * @param binKey        the key
     * @param binValue      the value the entry commits with
     * @param sParticipant  the participant the change came from
     */
    static void registerRemoteChange(String sCache, Binary binKey, Binary binValue, String sParticipant)
        {
        s_tlRemoteChanges.get().put(new SimpleImmutableEntry<>(sCache, binKey), new SimpleImmutableEntry<>(sParticipant, binValue));
        }

    /**
     * @param ctx  the context of a cache of the federated service
     *
     * @return the control of the service
     */
    static FederatedCacheControl getControl(BackingMapManagerContext ctx)
        {
        return ((FederatedCacheComponent) ctx.getCacheService()).getFederatedCacheControl();
        }

    /**
     * @return the backing map entry of the key (object or internal form) in the cache
     */
    static BinaryEntry getEntry(BackingMapManagerContext ctx, String sCache, Object oKey)
        {
        Object binKey = oKey instanceof Binary ? oKey : ctx.getKeyToInternalConverter().convert(oKey);

        return (BinaryEntry) ctx.getBackingMapContext(sCache).getBackingMapEntry(binKey);
        }

    /**
     * Take the next envelope id of the partition from its counter in the envelope cache.
     *
     * @param ctx              the context
     * @param nPid             the partition id
     * @param setDestinations  the destinations of the new envelope
     *
     * @return the envelope id
     */
    static long allocateEnvelopeId(BackingMapManagerContext ctx, int nPid, Set<String> setDestinations)
        {
        FederatedCacheControl control = getControl(ctx);
        BinaryEntry           entry   = getEntry(ctx, control.getEnvelopeCacheName(), SimplePartitionKey.getPartitionKey(nPid));
        long                  nEnvId  = control.getReplicationStatus().getNextEnvelopeId(setDestinations, nPid,
                                            entry.isPresent() ? (Long) entry.getValue() : 1L);

        entry.setValue(nEnvId + 1);
        return nEnvId;
        }

    /**
     * Read a journal record, joining its segments if it was split.
     *
     * @param ctx       the context
     * @param binJRKey  the record's key (of segment 0 for a split record)
     *
     * @return the record, or null if it (or a segment) is missing
     */
    static JournalRecord loadJournalRecord(BackingMapManagerContext ctx, Binary binJRKey)
        {
        String sJournal = getControl(ctx).getJournalCacheName();
        Object oKey     = ctx.getKeyFromInternalConverter().convert(binJRKey);

        if (oKey instanceof JournalRecord.SegmentedKey)
            {
            JournalRecord.SegmentedKey key  = (JournalRecord.SegmentedKey) oKey;
            Binary[]                   abin = new Binary[key.getSegmentCount()];

            for (int i = 0; i < abin.length; i++)
                {
                BinaryEntry entry = getEntry(ctx, sJournal, key.getSegmentKey(i));
                if (!entry.isPresent())
                    {
                    return null;
                    }
                abin[i] = ((JournalRecord) entry.getValue()).getEntrySet().iterator().next().getBinaryValue();
                }
            return fromInternalJournalRecord(Binary.join(abin), ctx.getValueFromInternalConverter());
            }

        BinaryEntry entry = getEntry(ctx, sJournal, binJRKey);

        return entry.isPresent() ? (JournalRecord) entry.getValue() : null;
        }

    /**
     * Remove a journal record with all its segments.
     *
     * @param ctx       the context
     * @param binJRKey  the record's key (of any segment for a split record)
     */
    static void removeJournalRecord(BackingMapManagerContext ctx, Binary binJRKey)
        {
        String sJournal = getControl(ctx).getJournalCacheName();
        Object oKey     = ctx.getKeyFromInternalConverter().convert(binJRKey);

        if (oKey instanceof JournalRecord.SegmentedKey)
            {
            JournalRecord.SegmentedKey key = (JournalRecord.SegmentedKey) oKey;

            for (int i = 0, c = key.getSegmentCount(); i < c; i++)
                {
                getEntry(ctx, sJournal, key.getSegmentKey(i)).remove(true);
                }
            }
        else if (oKey instanceof JournalRecord.Key)
            {
            getEntry(ctx, sJournal, binJRKey).remove(true);
            }
        }

    // ----- constants and data members -------------------------------------

    /**
     * The value of a logically deleted entry until it is journaled and removed; no serialized
     * value is empty.
     */
    static final Binary BIN_DELETED = new Binary();

    /**
     * The remote participant and value of the changes this thread is applying, by cache name and
     * key; taken when the change is journaled.
     */
    private static final ThreadLocal<Map<Map.Entry<String, Binary>, Map.Entry<String, Binary>>> s_tlRemoteChanges =
            ThreadLocal.withInitial(HashMap::new);
    }
