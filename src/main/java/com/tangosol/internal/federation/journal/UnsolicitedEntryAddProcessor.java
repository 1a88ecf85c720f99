package com.tangosol.internal.federation.journal;

import com.tangosol.io.pof.PortableObject;
import com.tangosol.util.BinaryEntry;
import com.tangosol.util.InvocableMap;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class UnsolicitedEntryAddProcessor implements InvocableMap.EntryProcessor, PortableObject
    {
    public UnsolicitedEntryAddProcessor()
        {
        }
    public UnsolicitedEntryAddProcessor(Set<UnsolicitedEntryAddProcessor.EntryHolder> setEntries)
        {
        }
    public Object process(InvocableMap.Entry entry)
        {
        return null;
        }
    public static class EntryHolder implements PortableObject
        {
        public EntryHolder()
            {
            }
        public EntryHolder(BinaryEntry binEntry)
            {
            }
        public int getPartition()
            {
            return 0;
            }
        }
    }
