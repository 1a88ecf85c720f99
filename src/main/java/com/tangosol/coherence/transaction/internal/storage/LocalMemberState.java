package com.tangosol.coherence.transaction.internal.storage;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class LocalMemberState
    {
    public static LocalMemberState getMemberState(String sServiceName)
        {
        return null;
        }
    public JmxStats getJmxStats()
        {
        return null;
        }
    public void markForRecovery(Set setBlocks)
        {
        }
    public LocalPartitionState getLocalPartitionState(int nPartition)
        {
        return null;
        }
    }
