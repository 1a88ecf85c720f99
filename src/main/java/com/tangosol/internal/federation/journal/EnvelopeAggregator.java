package com.tangosol.internal.federation.journal;

import com.tangosol.io.pof.PortableObject;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.util.InvocableMap;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class EnvelopeAggregator implements InvocableMap.EntryAggregator, PortableObject
    {
    public EnvelopeAggregator()
        {
        }
    public EnvelopeAggregator(BackingMapManagerContext ctx)
        {
        }
    public static class Result implements PortableObject
        {
        public Map<PartitionAwareLong, JournalRecord> getMap()
            {
            return null;
            }
        public boolean isSyncRequest()
            {
            return false;
            }
        }
    }
