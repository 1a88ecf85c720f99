package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.net.Member;
import com.tangosol.util.InvocableMap;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class XidManager
    {
    public Set getBlockIds(Member member)
        {
        return null;
        }
    public InvocableMap.EntryAggregator getLockedXidsAggregator(TableInfo tableInfo)
        {
        return null;
        }
    }
