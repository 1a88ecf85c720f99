package com.tangosol.internal.federation.service.tracker;

import com.tangosol.internal.federation.journal.PartitionAwareLong;
import com.tangosol.internal.federation.participant.Participant;
import com.tangosol.internal.federation.protocol.PartitionStreamId;
import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.net.partition.PartitionSet;
import com.tangosol.util.Base;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The replication progress of every destination participant in every owned partition: the last
 * envelope id processed, sent and acknowledged (processed &gt;= sent &gt;= ack), and the
 * partitions' outbound stream ids. Tracker arrays are indexed by participant id.
 */
public class JournalReplicationStatus
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Construct a JournalReplicationStatus; the control is not read while it is being constructed.
     *
     * @param control  the control
     */
    public JournalReplicationStatus(FederatedCacheControl control)
        {
        f_control = control;
        }

    // ----- markers --------------------------------------------------------

    /**
     * Record the acknowledgement of the participant up to the key's id.
     */
    public void ack(String sParticipant, PartitionAwareLong key)
        {
        ParticipantTracker tracker = getParticipantTracker(sParticipant, key.getPartitionId());
        if (tracker != null)
            {
            tracker.ack(key.getLong());
            }
        }

    /**
     * Move the last processed id of the participant in the partition forward.
     */
    public void advanceLastProcessed(String sParticipant, int nPid, long nId)
        {
        ParticipantTracker tracker = getParticipantTracker(sParticipant, nPid);
        if (tracker != null)
            {
            tracker.advanceProcessed(nId);
            }
        }

    /**
     * Move the last sent id of the participant in the partition forward.
     */
    public void advanceLastSent(String sParticipant, int nPid, long nId)
        {
        ParticipantTracker tracker = getParticipantTracker(sParticipant, nPid);
        if (tracker != null)
            {
            tracker.advanceSent(nId);
            }
        }

    /**
     * @return the last acknowledged id of the participant in the partition, -1 if not tracked
     */
    public long getLastAck(String sParticipant, int nPid)
        {
        ParticipantTracker tracker = getParticipantTracker(sParticipant, nPid);
        return tracker == null ? -1L : tracker.getAck();
        }

    /**
     * @return the last processed id of the participant in the partition, -1 if none
     */
    public long getLastProcessed(String sParticipant, int nPid)
        {
        ParticipantTracker tracker = getParticipantTracker(sParticipant, nPid);
        return tracker == null ? -1L : tracker.getLastProcessed();
        }

    /**
     * Record envelopes the participant needs nothing of.
     */
    public void recordSkipped(String sParticipant, int nPid, Set<PartitionAwareLong> setKeys)
        {
        ParticipantTracker tracker = getParticipantTracker(sParticipant, nPid);
        if (tracker != null)
            {
            for (PartitionAwareLong key : setKeys)
                {
                tracker.skip(key.getLong(), key.getLong());
                }
            }
        }

    /**
     * Record a range of envelopes (inclusive) the participant needs nothing of.
     */
    public void recordSkipped(String sParticipant, int nPid, long nFirst, long nEnd)
        {
        ParticipantTracker tracker = getParticipantTracker(sParticipant, nPid);
        if (tracker != null)
            {
            tracker.skip(nFirst, nEnd);
            }
        }

    // ----- partitions -----------------------------------------------------

    /**
     * Start tracking a partition whose envelopes start after the given id.
     */
    public void initializePartitionTracker(int nPid, long nInitialId)
        {
        ParticipantTracker[] aTracker = new ParticipantTracker[getParticipantCount()];
        for (int i = 0; i < aTracker.length; i++)
            {
            aTracker[i] = new ParticipantTracker(nInitialId);
            }
        f_mapTrackers.put(nPid, aTracker);
        }

    /**
     * Stop tracking a partition.
     */
    public void clearPartition(int nPid)
        {
        f_mapTrackers.remove(nPid);
        f_mapStreamIds.remove(nPid);
        }

    /**
     * Set the outbound stream id of the partition.
     */
    public void setPartitionStreamId(int nPid, PartitionStreamId id)
        {
        f_mapStreamIds.put(nPid, id);
        }

    /**
     * @param sName  the local participant (cluster) name
     * @param nPid   the partition id
     *
     * @return the outbound stream id of the partition
     */
    public PartitionStreamId getPartitionStreamId(String sName, int nPid)
        {
        return f_mapStreamIds.computeIfAbsent(nPid, n -> new PartitionStreamId().reset());
        }

    /**
     * @param setDestinations  the destinations of the new envelope
     * @param nPid             the partition id
     * @param nEnvIdStored     the next envelope id stored in the envelope cache
     *
     * @return the id of the new envelope: beyond anything a destination has processed
     */
    public long getNextEnvelopeId(Set<String> setDestinations, int nPid, long nEnvIdStored)
        {
        long nId = nEnvIdStored;
        for (String sParticipant : setDestinations)
            {
            nId = Math.max(nId, getLastProcessed(sParticipant, nPid) + 1);
            }
        return nId;
        }

    // ----- participants ---------------------------------------------------

    /**
     * @return true if the participant has sent envelopes not yet acknowledged
     */
    public boolean hasPendingAcks(int nParticipantId)
        {
        for (ParticipantTracker[] aTracker : f_mapTrackers.values())
            {
            if (aTracker[nParticipantId].isPending())
                {
                return true;
                }
            }
        return false;
        }

    /**
     * @return true if the participant has not acknowledged a partition's sent envelopes for longer
     *         than the timeout
     */
    public boolean hasTimedOutPartitions(int nParticipantId, long cTimeoutMillis)
        {
        long ldtNow = Base.getSafeTimeMillis();
        for (ParticipantTracker[] aTracker : f_mapTrackers.values())
            {
            ParticipantTracker tracker = aTracker[nParticipantId];
            if (tracker.isPending() && ldtNow - tracker.getWaitStart() > cTimeoutMillis)
                {
                return true;
                }
            }
        return false;
        }

    /**
     * Rewind the participant to its last acknowledged ids.
     *
     * @return the partitions with committed envelopes beyond the last acknowledged one
     */
    public PartitionSet resetParticipantToLastAck(String sParticipant)
        {
        PartitionSet     parts    = f_control.instantiatePartitionSet();
        EnvelopeSequence sequence = f_control.getEnvelopeSequence();
        int              nId      = getParticipantId(sParticipant);

        for (Map.Entry<Integer, ParticipantTracker[]> entry : f_mapTrackers.entrySet())
            {
            ParticipantTracker tracker = entry.getValue()[nId];
            tracker.resetToAck();
            if (sequence.getLatestCommitted(entry.getKey()) > tracker.getAck())
                {
                parts.add(entry.getKey());
                }
            }
        return parts;
        }

    /**
     * Rewind the participant to its last acknowledged id in the partition.
     */
    public void resetParticipantToLastAck(String sParticipant, int nPid)
        {
        ParticipantTracker tracker = getParticipantTracker(sParticipant, nPid);
        if (tracker != null)
            {
            tracker.resetToAck();
            }
        }

    /**
     * Move the participant to the latest committed ids: what is journaled so far is not sent.
     */
    public void resetParticipantToLastCommitted(String sParticipant)
        {
        EnvelopeSequence sequence = f_control.getEnvelopeSequence();
        int              nId      = getParticipantId(sParticipant);

        for (Map.Entry<Integer, ParticipantTracker[]> entry : f_mapTrackers.entrySet())
            {
            entry.getValue()[nId].reset(sequence.getLatestCommitted(entry.getKey()));
            }
        }

    /**
     * @return the tracker arrays (indexed by participant id) by partition
     */
    public Map<Integer, ParticipantTracker[]> getParticipantTrackerMap()
        {
        return f_mapTrackers;
        }

    /**
     * @return the tracker of the participant in the partition, null if the partition is not tracked
     */
    public ParticipantTracker getParticipantTracker(Participant participant, int nPid)
        {
        ParticipantTracker[] aTracker = f_mapTrackers.get(nPid);
        return aTracker == null ? null : aTracker[participant.getId()];
        }

    /**
     * @return a description of the state
     */
    public String getVerboseState()
        {
        StringBuilder sb = new StringBuilder("JournalReplicationStatus (partition|participant: processed/sent/ack)");

        for (Map.Entry<Integer, ParticipantTracker[]> entry : new TreeMap<>(f_mapTrackers).entrySet())
            {
            ParticipantTracker[] aTracker = entry.getValue();
            for (int i = 0; i < aTracker.length; i++)
                {
                sb.append(System.lineSeparator()).append(entry.getKey()).append('|')
                  .append(f_control.getFederation().findParticipant(i).getName()).append(": ").append(aTracker[i]);
                }
            }
        return sb.toString();
        }

    // ----- helpers --------------------------------------------------------

    /**
     * @return the tracker of the named participant in the partition, null if the partition is not
     *         tracked
     */
    protected ParticipantTracker getParticipantTracker(String sParticipant, int nPid)
        {
        ParticipantTracker[] aTracker = f_mapTrackers.get(nPid);
        return aTracker == null ? null : aTracker[getParticipantId(sParticipant)];
        }

    /**
     * @return the id of the named participant
     */
    protected int getParticipantId(String sParticipant)
        {
        return f_control.getFederation().findParticipant(sParticipant).getId();
        }

    /**
     * @return the length of the tracker arrays: the number of participants (ids are indices)
     */
    protected int getParticipantCount()
        {
        return f_control.getFederation().getDestinations().size() + 1;
        }

    // ----- inner class: ParticipantTracker --------------------------------

    /**
     * The progress of one participant in one partition. Skipped envelopes (those the participant
     * needs nothing of) count as processed and acknowledged once everything before them is.
     */
    public static class ParticipantTracker
        {
        /**
         * Construct a tracker of a partition whose envelopes start after the given id.
         *
         * @param nInitialId  the id before the first envelope
         */
        public ParticipantTracker(long nInitialId)
            {
            m_nProcessed = -1L;
            m_nSent      = nInitialId;
            m_nAck       = nInitialId;
            }

        /**
         * @return the last processed id, -1 if none
         */
        public synchronized long getLastProcessed()
            {
            return m_nProcessed;
            }

        /**
         * @return the last sent id
         */
        public synchronized long getLastSent()
            {
            return m_nSent;
            }

        /**
         * @return the last acknowledged id
         */
        public synchronized long getAck()
            {
            return m_nAck;
            }

        /**
         * @return true if sent envelopes are not yet acknowledged
         */
        public synchronized boolean isPending()
            {
            return m_nSent > m_nAck;
            }

        /**
         * @return the time the oldest unacknowledged send (or the last ack progress) happened
         */
        public synchronized long getWaitStart()
            {
            return m_ldtWait;
            }

        /**
         * Move the last processed id forward.
         */
        public synchronized void advanceProcessed(long nId)
            {
            m_nProcessed = Math.max(m_nProcessed, nId);
            skipAhead();
            }

        /**
         * Move the last sent id forward.
         */
        public synchronized void advanceSent(long nId)
            {
            if (nId > m_nSent)
                {
                if (m_nSent == m_nAck)
                    {
                    m_ldtWait = Base.getSafeTimeMillis();
                    }
                m_nSent = nId;
                }
            }

        /**
         * Record the acknowledgement up to the given id.
         */
        public synchronized void ack(long nId)
            {
            if (nId > m_nAck)
                {
                m_nAck       = nId;
                m_nSent      = Math.max(m_nSent, nId);
                m_nProcessed = Math.max(m_nProcessed, nId);
                m_ldtWait    = Base.getSafeTimeMillis();
                skipAhead();
                }
            }

        /**
         * Record the inclusive range of envelopes as skipped.
         */
        public synchronized void skip(long nFirst, long nEnd)
            {
            if (nEnd > m_nAck)
                {
                f_mapSkipped.merge(nFirst, nEnd, Math::max);
                skipAhead();
                }
            }

        /**
         * Rewind to the last acknowledged id.
         */
        public synchronized void resetToAck()
            {
            m_nProcessed = m_nSent = m_nAck;
            skipAhead();
            }

        /**
         * Set all markers to the given id.
         */
        public synchronized void reset(long nId)
            {
            m_nProcessed = m_nSent = m_nAck = nId;
            f_mapSkipped.clear();
            }

        /**
         * Move the markers over the skipped ranges that follow them.
         */
        protected void skipAhead()
            {
            for (Iterator<Map.Entry<Long, Long>> iter = f_mapSkipped.entrySet().iterator(); iter.hasNext(); )
                {
                Map.Entry<Long, Long> range  = iter.next();
                long                  nFirst = range.getKey();
                long                  nEnd   = range.getValue();

                if (nFirst <= m_nAck + 1 && nEnd > m_nAck)
                    {
                    m_nAck  = nEnd;
                    m_nSent = Math.max(m_nSent, nEnd);
                    }
                if (nFirst <= Math.max(m_nProcessed, m_nAck) + 1)
                    {
                    m_nProcessed = Math.max(m_nProcessed, nEnd);
                    }
                if (nEnd <= m_nAck)
                    {
                    iter.remove();
                    }
                }
            }

        @Override
        public synchronized String toString()
            {
            return m_nProcessed + "/" + m_nSent + "/" + m_nAck + (f_mapSkipped.isEmpty() ? "" : " skipped " + f_mapSkipped);
            }

        /**
         * The last processed id.
         */
        private long m_nProcessed;

        /**
         * The last sent id.
         */
        private long m_nSent;

        /**
         * The last acknowledged id.
         */
        private long m_nAck;

        /**
         * The start of the current wait for an acknowledgement.
         */
        private long m_ldtWait;

        /**
         * Skipped ranges beyond the ack: first id to last id.
         */
        private final TreeMap<Long, Long> f_mapSkipped = new TreeMap<>();
        }

    // ----- data members ---------------------------------------------------

    /**
     * The control.
     */
    private final FederatedCacheControl f_control;

    /**
     * The tracker arrays by partition.
     */
    private final ConcurrentMap<Integer, ParticipantTracker[]> f_mapTrackers = new ConcurrentHashMap<>();

    /**
     * The outbound stream ids by partition.
     */
    private final ConcurrentMap<Integer, PartitionStreamId> f_mapStreamIds = new ConcurrentHashMap<>();
    }
