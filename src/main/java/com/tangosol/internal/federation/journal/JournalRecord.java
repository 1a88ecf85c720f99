package com.tangosol.internal.federation.journal;

import com.tangosol.io.pof.PortableObject;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class JournalRecord implements PortableObject
    {
    public JournalRecord()
        {
        }
    public JournalRecord(Set<JournalRecordEntry> setEntries)
        {
        }
    public Set<JournalRecordEntry> getEntrySet()
        {
        return null;
        }
    public long getCreatedTimestamp()
        {
        return 0L;
        }
    public static class Key implements PortableObject
        {
        public Key()
            {
            }
        public Key(int nPid, long lPartitionVersion, long nEnvelopeId)
            {
            }
        }
    public static class SegmentedKey extends Key
        {
        public SegmentedKey()
            {
            }
        public SegmentedKey(int nPid, long lVersion, long nEnvId, int cSegments, int iSegment)
            {
            }
        public int getSegmentCount()
            {
            return 0;
            }
        public int getSegmentId()
            {
            return 0;
            }
        }
    }
