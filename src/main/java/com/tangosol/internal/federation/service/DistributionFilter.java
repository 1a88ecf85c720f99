/*
 * Decides, per journal entry, whether that entry is sent to one target participant, based only on
 * the participant the entry came from. Entries from a third participant fall back to the federated
 * cache metadata of the entry's destination cache. That metadata is reached through the backing
 * map manager and answers whether the local participant repeats for the target.
 */
package com.tangosol.internal.federation.service;

import com.tangosol.internal.federation.journal.JournalRecordEntry;
import com.tangosol.internal.federation.util.JournalTrace;
import com.tangosol.net.CacheFactory;
import com.tangosol.util.filter.EntryFilter;

import java.util.Map;

/**
 * The {@link DistributionFilter} is used during entry distribution when it is
 * necessary to inspect a {@link JournalRecordEntry} to determine if the entry should
 * be sent to a specific Participant cluster. FederatedCache entries originating
 * from the local Participant are sent to the target Participant, entries originating
 * from the target Participant are never sent back to it, and entries originating
 * from other participants are sent only if the local participant is a repeater
 * for the target participant.
 */
public class DistributionFilter
        implements EntryFilter {
    /**
     * Constructs a filter for the given target and local participants.
     */
    public DistributionFilter(String sParticipant, String sLocalParticipant)
        {
        f_sTargetParticipant = sParticipant;
        f_sLocalParticipant  = sLocalParticipant;
        // The trace level is read once, at construction, so later changes to the log level do not
        // affect an existing filter.
        f_fLog               = CacheFactory.isLogEnabled(9);
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean evaluateEntry(Map.Entry entry) {
        // Only JournalRecordEntry instances are expected; any other entry type fails here with a
        // ClassCastException.
        JournalRecordEntry recordEntry = (JournalRecordEntry)entry;
        String             sSrc        = recordEntry.getSourceParticipant();
        boolean            fDistributable;

        // With assertions disabled, a null source fails at the following equals call instead.
        assert sSrc != null;
        // The local participant is checked before the target, so if the two names were the same
        // the entry would be distributed.
        if (sSrc.equals(f_sLocalParticipant)) {
            // we originated the entry, so it must be distributed to the target participant
            fDistributable = true;

            if (f_fLog) {
                JournalTrace.log(String.format("Entry with key %s originated at local participant %s so it "
                                + "will be distributed to %s", recordEntry.getBinaryKey(),
                                f_sLocalParticipant, f_sTargetParticipant),
                        9);
            }
        } else if (sSrc.equals(f_sTargetParticipant)) {
            // the target originated the entry and thus we do not ever distribute
            fDistributable = false;

            if (f_fLog) {
                JournalTrace.log(String.format("Entry with key %s originated at target participant %s so it "
                                + "will not be distributed", recordEntry.getBinaryKey(), f_sTargetParticipant),
                        9);
            }
        } else {
            // the entry did not originate at the local or the target participant; it is
            // forwarded only if the local participant is a repeater for the target participant
            FederatedBackingMapManager bmgr     = (FederatedBackingMapManager) recordEntry.getContext().getManager();
            assert bmgr != null;
            // Metadata is looked up by the entry's destination cache name, not by the cache the
            // filter runs in.
            FederatedCacheMetadata     metadata = bmgr.ensureMetadata(recordEntry.getDestCacheName());
            FederatedCacheMetadata.ParticipantMetadata pmeta = metadata.getParticipantMetadata(f_sTargetParticipant);

            // Whether a third-party entry is forwarded depends only on the target's repeater
            // setting for the local participant.
            fDistributable = pmeta.isRepeater(f_sLocalParticipant);

            if (f_fLog) {
                JournalTrace.log(String.format("Entry with key %s originated from 3rd party identity %s; returning"
                                + " %s for local participant %s to forward this entry to participant %s",
                                recordEntry.getBinaryKey(), sSrc, Boolean.valueOf(fDistributable),
                                f_sLocalParticipant, f_sTargetParticipant),9);
            }
        }

        return fDistributable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean evaluate(Object o) {
        // Plain object evaluation is not supported; the filter only works through evaluateEntry.
        throw new IllegalStateException();
    }

    private final String  f_sTargetParticipant;
    private final String  f_sLocalParticipant;
    private final boolean f_fLog;
}
