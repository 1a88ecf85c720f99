package com.tangosol.internal.federation.journal;

import com.tangosol.io.pof.PortableObject;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class PartitionAwareLong implements Comparable<PartitionAwareLong>, PortableObject
    {
    public PartitionAwareLong()
        {
        }
    public PartitionAwareLong(int nPid, long lValue)
        {
        }
    public int getPartitionId()
        {
        return 0;
        }
    public long getLong()
        {
        return 0L;
        }
    public int compareTo(PartitionAwareLong that)
        {
        return 0;
        }
    }
