/*
 * Decides which configured remote participants a single journal record entry should go to. A
 * destination is kept only if four things hold: the source cache's metadata knows that
 * participant, it names the local participant as a sender, the destination's distribution filter
 * accepts the entry, and its controller is neither failed nor stopped.
 */
package com.tangosol.internal.federation.service;

import com.tangosol.internal.federation.journal.JournalRecordEntry;
import com.tangosol.internal.federation.service.destination.DestinationController;
import com.tangosol.util.InvocableMapHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The {@link JournalRecordEntryFilter} provides fast filtering of {@link JournalRecordEntry}s
 * for both local and remote {@link FederatedCacheMetadata.ParticipantMetadata}
 */
public class JournalRecordEntryFilter
    {

    public JournalRecordEntryFilter(FederatedCacheControl control, String sLocalParticipantName, Map<String, DistributionFilter> mapDstFilters)
        {
        f_control = control;

        f_sLocalParticipantName = sLocalParticipantName;

        // The filters are copied into this object's own map, so later changes to the caller's map
        // are not seen.
        f_mapFilters.putAll(mapDstFilters);
        }

    public Set<String> evaluate(JournalRecordEntry entryRecord)
        {
        Set<String> setDestinations = new HashSet<>();
        FederatedBackingMapManager backingMapMgr = f_control.getBackingMapManager();

        // Metadata is looked up per destination for the entry's source cache. For example, with
        // filters for A and B where only A's filter matches and A's controller is running, the
        // result is {A}. The checks short-circuit, so a filter runs only for destinations the
        // local participant sends to.
        for (Map.Entry<String, DistributionFilter> entry : f_mapFilters.entrySet())
            {
            FederatedCacheMetadata.ParticipantMetadata metadata = backingMapMgr.ensureMetadata(entryRecord.getSourceCacheName()).getParticipantMetadata(
                entry.getKey());
            DestinationController controller = f_control.getController(entry.getKey());

            if (metadata != null
                && metadata.isSender(f_sLocalParticipantName)
                && InvocableMapHelper.evaluateEntry(entry.getValue(), entryRecord)
                && !controller.isFailed()
                && !controller.isStopped())
                {
                setDestinations.add(entry.getKey());
                }
            }

        // A new set is returned on every call; it is empty when no destination qualifies.
        return setDestinations;
        }

    public DistributionFilter getDistributionFilter(String sParticipant)
        {
        // Returns null for a participant with no configured filter.
        return f_mapFilters.get(sParticipant);
        }

    protected final Map<String, DistributionFilter> f_mapFilters = new HashMap<>();

    protected final FederatedCacheControl f_control;

    protected final String f_sLocalParticipantName;
    }
