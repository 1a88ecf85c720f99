package com.tangosol.internal.federation.protocol;

import com.tangosol.internal.federation.journal.JournalRecord;
import com.tangosol.internal.federation.journal.PartitionAwareLong;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class ReplicateMessage extends AbstractFederationMessage
    {
    public PartitionAwareLong getFirst()
        {
        return null;
        }
    public void setFirst(PartitionAwareLong key)
        {
        }
    public PartitionAwareLong getLast()
        {
        return null;
        }
    public void setLast(PartitionAwareLong key)
        {
        }
    public PartitionStreamId getPartitionStreamId()
        {
        return null;
        }
    public void setPartitionStreamId(PartitionStreamId id)
        {
        }
    public List<Map.Entry<PartitionAwareLong, JournalRecord>> getRecords()
        {
        return null;
        }
    public void setRecords(List<Map.Entry<PartitionAwareLong, JournalRecord>> listRecords)
        {
        }
    public int getRecordCount()
        {
        return 0;
        }
    public int getEntryCount()
        {
        return 0;
        }
    public void setEntryCount(int cEntries)
        {
        }
    public long getMessageLength()
        {
        return 0L;
        }
    public long getRequestSentTimestamp()
        {
        return 0L;
        }
    public void setRequestSentTimestamp(long ldt)
        {
        }
    public long getBatchPendingMillis()
        {
        return 0L;
        }
    public void setBatchPendingMillis(long cMillis)
        {
        }
    }
