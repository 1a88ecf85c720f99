// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.partition;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class PartitionSet
    {
    public PartitionSet(int cPartitions)
        {
        }
    public PartitionSet(PartitionSet that)
        {
        }
    public boolean add(int nPartition)
        {
        return false;
        }
    public boolean add(PartitionSet that)
        {
        return false;
        }
    public boolean remove(int nPartition)
        {
        return false;
        }
    public boolean contains(int nPartition)
        {
        return false;
        }
    public boolean contains(PartitionSet that)
        {
        return false;
        }
    public boolean isEmpty()
        {
        return false;
        }
    public int next(int nFrom)
        {
        return 0;
        }
    }
