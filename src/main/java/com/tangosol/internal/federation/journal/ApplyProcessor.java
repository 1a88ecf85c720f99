package com.tangosol.internal.federation.journal;

import com.tangosol.internal.federation.protocol.PartitionStreamId;
import com.tangosol.internal.federation.protocol.ReplicateAckMessage;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.util.InvocableMap;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class ApplyProcessor implements InvocableMap.EntryProcessor, PortableObject
    {
    public ApplyProcessor()
        {
        }
    public ApplyProcessor(PartitionAwareLong key, JournalRecord record, String sSrcParticipant, PartitionStreamId streamId, long nFirstAvailableId, long nPrevRecordId, boolean fGapRecoveryEnabled)
        {
        }
    public Object process(InvocableMap.Entry entry)
        {
        return null;
        }
    public static class Result implements PortableObject
        {
        public long getLastAck()
            {
            return 0L;
            }
        public ReplicateAckMessage.Action getAction()
            {
            return null;
            }
        }
    }
