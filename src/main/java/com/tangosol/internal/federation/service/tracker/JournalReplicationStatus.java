package com.tangosol.internal.federation.service.tracker;

import com.tangosol.internal.federation.journal.PartitionAwareLong;
import com.tangosol.internal.federation.participant.Participant;
import com.tangosol.internal.federation.protocol.PartitionStreamId;
import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.net.partition.PartitionSet;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class JournalReplicationStatus
    {
    public JournalReplicationStatus(FederatedCacheControl control)
        {
        }
    public void ack(String sParticipant, PartitionAwareLong key)
        {
        }
    public void advanceLastProcessed(String sParticipant, int nPid, long nId)
        {
        }
    public void advanceLastSent(String sParticipant, int nPid, long nId)
        {
        }
    public long getLastAck(String sParticipant, int nPid)
        {
        return 0L;
        }
    public long getLastProcessed(String sParticipant, int nPid)
        {
        return 0L;
        }
    public void recordSkipped(String sParticipant, int nPid, Set<PartitionAwareLong> setKeys)
        {
        }
    public void recordSkipped(String sParticipant, int nPid, long nFirst, long nEnd)
        {
        }
    public void initializePartitionTracker(int nPid, long nInitialId)
        {
        }
    public void clearPartition(int nPid)
        {
        }
    public void setPartitionStreamId(int nPid, PartitionStreamId id)
        {
        }
    public PartitionStreamId getPartitionStreamId(String sName, int nPid)
        {
        return null;
        }
    public long getNextEnvelopeId(Set<String> setDestinations, int nPid, long nEnvIdStored)
        {
        return 0L;
        }
    public boolean hasPendingAcks(int nParticipantId)
        {
        return false;
        }
    public boolean hasTimedOutPartitions(int nParticipantId, long cTimeoutMillis)
        {
        return false;
        }
    public PartitionSet resetParticipantToLastAck(String sParticipant)
        {
        return null;
        }
    public void resetParticipantToLastAck(String sParticipant, int nPid)
        {
        }
    public void resetParticipantToLastCommitted(String sParticipant)
        {
        }
    public Map<Integer, JournalReplicationStatus.ParticipantTracker[]> getParticipantTrackerMap()
        {
        return null;
        }
    public JournalReplicationStatus.ParticipantTracker getParticipantTracker(Participant participant, int nPid)
        {
        return null;
        }
    public String getVerboseState()
        {
        return null;
        }
    public static class ParticipantTracker
        {
        public long getLastProcessed()
            {
            return 0L;
            }
        public long getLastSent()
            {
            return 0L;
            }
        public long getAck()
            {
            return 0L;
            }
        }
    }
