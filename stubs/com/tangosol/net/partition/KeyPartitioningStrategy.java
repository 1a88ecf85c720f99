// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.partition;

import com.tangosol.net.PartitionedService;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface KeyPartitioningStrategy
    {
    void init(PartitionedService service);
    int getKeyPartition(Object oKey);
    PartitionSet getAssociatedPartitions(Object oKey);
    public static interface PartitionAwareKey
        {
        public default int getPartitionId()
            {
            return 0;
            }
        }
    }
