package com.tangosol.internal.federation.journal;

import com.tangosol.io.pof.PortableObject;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.util.Binary;
import com.tangosol.util.BinaryEntry;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class JournalRecordEntry implements BinaryEntry, PortableObject
    {
    public JournalRecordEntry()
        {
        }
    public JournalRecordEntry(String sCacheName, Binary binKey, Binary binValue, Binary binOldValue, BackingMapManagerContext ctx, String sSourceParticipant, long ldtExpiry)
        {
        }
    public String getDestCacheName()
        {
        return null;
        }
    public void setDestCacheName(String sCacheName)
        {
        }
    public String getSourceCacheName()
        {
        return null;
        }
    public String getSourceParticipant()
        {
        return null;
        }
    public void setContext(BackingMapManagerContext ctx)
        {
        }
    public JournalRecordEntry setSendOldValue(boolean fSend)
        {
        return null;
        }
    }
