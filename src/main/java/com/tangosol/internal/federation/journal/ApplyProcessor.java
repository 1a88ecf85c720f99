package com.tangosol.internal.federation.journal;

import com.tangosol.coherence.federation.ChangeRecord;
import com.tangosol.internal.federation.conflict.FederatedChangeRecord;
import com.tangosol.internal.federation.protocol.PartitionStreamId;
import com.tangosol.internal.federation.protocol.PartitionStreamStatus;
import com.tangosol.internal.federation.protocol.ReplicateAckMessage;
import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.internal.federation.service.FederatedCacheServiceDispatcher;
import com.tangosol.internal.federation.service.management.Origin;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.net.events.federation.FederatedChangeEvent;
import com.tangosol.util.Binary;
import com.tangosol.util.BinaryEntry;
import com.tangosol.util.InvocableMap;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Applies the entries of one received journal record to the local caches, at the destination.
 * Runs on the ack cache entry of the record's stream, whose value (a PartitionStreamStatus) holds
 * the last record id applied from that stream: a record at or below it is not applied again, a
 * record from an older stream is stale, and a record whose predecessor in the batch was not
 * applied is a gap. The applied entries are raised as COMMITTING_REMOTE changes first.
 */
public class ApplyProcessor
        implements InvocableMap.EntryProcessor, PortableObject
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Default constructor for serialization.
     */
    public ApplyProcessor()
        {
        }

    /**
     * Construct an ApplyProcessor.
     *
     * @param key                  the record id
     * @param record               the entries to apply
     * @param sSrcParticipant      the participant the record comes from
     * @param streamId             the stream of the source partition
     * @param nFirstAvailableId    the first id of the batch
     * @param nPrevRecordId        the id of the previous record in the batch (its own id if first)
     * @param fGapRecoveryEnabled  whether a gap is detected
     */
    public ApplyProcessor(PartitionAwareLong key, JournalRecord record, String sSrcParticipant, PartitionStreamId streamId,
                          long nFirstAvailableId, long nPrevRecordId, boolean fGapRecoveryEnabled)
        {
        m_key                 = key;
        m_record              = record;
        m_sSrcParticipant     = sSrcParticipant;
        m_streamId            = streamId;
        m_nFirstAvailableId   = nFirstAvailableId;
        m_nPrevRecordId       = nPrevRecordId;
        m_fGapRecoveryEnabled = fGapRecoveryEnabled;
        }

    // ----- EntryProcessor interface ---------------------------------------

    @Override
    public Object process(InvocableMap.Entry entry)
        {
        PartitionStreamStatus status   = (PartitionStreamStatus) entry.getValue();
        PartitionStreamId     idStored = status == null ? null : status.getPartitionStreamId();
        long                  lId      = m_key.getLong();

        if (idStored != null && idStored.equals(m_streamId))
            {
            long lLastAck = status.getLastAck();
            if (lId <= lLastAck)
                {
                // applied before; the ack was lost
                return new Result(lId, ReplicateAckMessage.Action.ACCEPTED);
                }
            if (m_fGapRecoveryEnabled && lId != m_nPrevRecordId && lLastAck < m_nPrevRecordId)
                {
                // the previous record of the batch was not applied: ask for a resend from here
                return new Result(lLastAck, ReplicateAckMessage.Action.ACCEPTED);
                }
            }
        else if (idStored != null && m_streamId != null
                 && (m_streamId.getPrimaryId() < idStored.getPrimaryId()
                     || m_streamId.getPrimaryId() == idStored.getPrimaryId()
                        && m_streamId.getSecondaryId() < idStored.getSecondaryId()))
            {
            // sent by a former owner of the source partition
            return new Result(lId, ReplicateAckMessage.Action.STALE);
            }

        apply(((BinaryEntry) entry).getContext());

        PartitionStreamStatus statusNew = new PartitionStreamStatus().setPartitionStreamId(m_streamId);
        statusNew.setLastAck(lId);
        entry.setValue(statusNew);

        // a change the interceptors rejected is processed too: a replicate-all counts it as synced
        return new Result(lId, ReplicateAckMessage.Action.ACCEPTED);
        }

    // ----- helpers --------------------------------------------------------

    /**
     * Apply the record's entries to the local entries, in this transaction, and raise them as
     * COMMITTING_REMOTE changes; a rejected change is undone. A removal is applied as a logical
     * delete, removed once journaled.
     *
     * @param ctx  the context of the service
     */
    protected void apply(BackingMapManagerContext ctx)
        {
        FederatedCacheControl                control   = JournalRecordHelper.getControl(ctx);
        Origin                               origin    = control.ensureOrigin(m_sSrcParticipant);
        Map<BinaryEntry, JournalRecordEntry> mapRemote = new IdentityHashMap<>();
        Map<BinaryEntry, Binary>             mapOrig   = new IdentityHashMap<>();

        for (JournalRecordEntry entryRemote : m_record.getEntrySet())
            {
            String      sCache     = entryRemote.getDestCacheName();
            BinaryEntry entryLocal = JournalRecordHelper.getEntry(ctx, sCache, entryRemote.getBinaryKey());
            Binary      binValue   = entryRemote.getBinaryValue();

            if (binValue != null || entryLocal.isPresent())
                {
                mapOrig.put(entryLocal, entryLocal.getBinaryValue());
                mapRemote.put(entryLocal, entryRemote);
                if (binValue == null && !control.isFederated(sCache))
                    {
                    // only a federated cache's interceptor resolves a logical delete
                    entryLocal.remove(false);
                    }
                else
                    {
                    entryLocal.updateBinaryValue(binValue == null ? JournalRecordHelper.BIN_DELETED : binValue);
                    }
                }
            }

        origin.incrementTotalCommittingRemoteEvents();

        int                             cUnmodified = mapRemote.size();
        FederatedCacheServiceDispatcher dispatcher  = control.getDispatcher();

        if (cUnmodified > 0 && dispatcher.isSubscribed(FederatedChangeEvent.Type.COMMITTING_REMOTE))
            {
            Map<String, Iterable<ChangeRecord<Object, Object>>> mapRecords =
                    control.generateChangeRecordMap(mapRemote.keySet(), FederatedChangeEvent.Type.COMMITTING_REMOTE);

            dispatcher.dispatchFederatedChangeEvent(FederatedChangeEvent.Type.COMMITTING_REMOTE, m_sSrcParticipant, mapRecords);

            for (Iterable<ChangeRecord<Object, Object>> iter : mapRecords.values())
                {
                for (ChangeRecord<Object, Object> record : iter)
                    {
                    FederatedChangeRecord<Object, Object> fcr = (FederatedChangeRecord<Object, Object>) record;

                    fcr.finalizeChange();
                    if (fcr.isRejected())
                        {
                        BinaryEntry entryLocal = fcr.getLocalEntry();
                        Binary      binOrig    = mapOrig.get(entryLocal);

                        if (binOrig == null)
                            {
                            entryLocal.remove(false);
                            }
                        else
                            {
                            entryLocal.updateBinaryValue(binOrig);
                            }
                        mapRemote.remove(entryLocal);
                        origin.incrementTotalCommittingRemoteRejected();
                        cUnmodified--;
                        }
                    else if (fcr.isModified())
                        {
                        // a modified change is the local participant's: it goes back to the source
                        mapOrig.remove(fcr.getLocalEntry());
                        origin.incrementTotalCommittingRemoteModified();
                        cUnmodified--;
                        }
                    }
                }
            }

        for (int i = 0; i < cUnmodified; i++)
            {
            origin.incrementTotalCommittingRemoteUnmodified();
            }

        for (Map.Entry<BinaryEntry, JournalRecordEntry> entry : mapRemote.entrySet())
            {
            BinaryEntry entryLocal = entry.getKey();
            long        cExpiry    = entry.getValue().getExpiry();

            if (cExpiry != 0L && !JournalRecordHelper.isMarkedForDelete(entryLocal))
                {
                entryLocal.expire(cExpiry);
                }
            if (mapOrig.containsKey(entryLocal) && control.isJournalEnabled(entryLocal))
                {
                // journaled as a change of the source participant, so not sent back to it
                JournalRecordHelper.registerRemoteChange(entryLocal.getBackingMapContext().getCacheName(),
                        entryLocal.getBinaryKey(), entryLocal.getBinaryValue(), m_sSrcParticipant);
                }
            }
        }

    // ----- PortableObject interface ---------------------------------------

    @Override
    public void readExternal(PofReader in) throws IOException
        {
        m_key                 = in.readObject(0);
        m_record              = in.readObject(1);
        m_sSrcParticipant     = in.readString(2);
        m_streamId            = in.readObject(3);
        m_nFirstAvailableId   = in.readLong(4);
        m_nPrevRecordId       = in.readLong(5);
        m_fGapRecoveryEnabled = in.readBoolean(6);
        }

    @Override
    public void writeExternal(PofWriter out) throws IOException
        {
        out.writeObject(0, m_key);
        out.writeObject(1, m_record);
        out.writeString(2, m_sSrcParticipant);
        out.writeObject(3, m_streamId);
        out.writeLong(4, m_nFirstAvailableId);
        out.writeLong(5, m_nPrevRecordId);
        out.writeBoolean(6, m_fGapRecoveryEnabled);
        }

    @Override
    public String toString()
        {
        return "ApplyProcessor{key=" + m_key + ", source=" + m_sSrcParticipant + ", stream=" + m_streamId
               + ", first=" + m_nFirstAvailableId + ", previous=" + m_nPrevRecordId + '}';
        }

    // ----- inner class: Result --------------------------------------------

    /**
     * The outcome of applying one record: the id to acknowledge and the action.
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
         * @param lLastAck  the last record id applied from the stream
         * @param action    the action
         */
        public Result(long lLastAck, ReplicateAckMessage.Action action)
            {
            m_lLastAck = lLastAck;
            m_action   = action;
            }

        /**
         * @return the last record id applied from the stream
         */
        public long getLastAck()
            {
            return m_lLastAck;
            }

        /**
         * @return the action
         */
        public ReplicateAckMessage.Action getAction()
            {
            return m_action;
            }

        @Override
        public void readExternal(PofReader in) throws IOException
            {
            m_lLastAck = in.readLong(0);
            m_action   = in.readObject(1);
            }

        @Override
        public void writeExternal(PofWriter out) throws IOException
            {
            out.writeLong(0, m_lLastAck);
            out.writeObject(1, m_action);
            }

        @Override
        public String toString()
            {
            return "ApplyProcessor.Result{lastAck=" + m_lLastAck + ", action=" + m_action + '}';
            }

        /**
         * The last record id applied.
         */
        private long m_lLastAck;

        /**
         * The action.
         */
        private ReplicateAckMessage.Action m_action;
        }

    // ----- data members ---------------------------------------------------

    /**
     * The record id.
     */
    private PartitionAwareLong m_key;

    /**
     * The entries to apply.
     */
    private JournalRecord m_record;

    /**
     * The source participant.
     */
    private String m_sSrcParticipant;

    /**
     * The stream of the source partition.
     */
    private PartitionStreamId m_streamId;

    /**
     * The first id of the batch.
     */
    private long m_nFirstAvailableId;

    /**
     * The id of the previous record in the batch.
     */
    private long m_nPrevRecordId;

    /**
     * Whether gaps are detected.
     */
    private boolean m_fGapRecoveryEnabled;
    }
