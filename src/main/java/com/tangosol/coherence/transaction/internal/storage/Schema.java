package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.net.Member;
import com.tangosol.net.NamedCache;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class Schema
    {
    public NamedCache getRecoveryTable()
        {
        return null;
        }
    public Collection getPartitionSetKeys()
        {
        return null;
        }
    public Member getLocalMember()
        {
        return null;
        }
    public Set<String> getLogicalTableNames()
        {
        return null;
        }
    public NamedCache getValuesTableByName(String sTable, ClassLoader loader)
        {
        return null;
        }
    public NamedCache getVersionsTableByName(String sTable, ClassLoader loader)
        {
        return null;
        }
    }
