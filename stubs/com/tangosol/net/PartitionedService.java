// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.tangosol.net.partition.KeyAssociator;
import com.tangosol.net.partition.KeyPartitioningStrategy;
import com.tangosol.net.partition.PartitionAssignmentStrategy;
import com.tangosol.net.partition.PartitionListener;
import com.tangosol.net.partition.PartitionSet;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface PartitionedService extends CacheService
    {
    public default int getPartitionCount()
        {
        return 0;
        }
    public default Set<Member> getOwnershipEnabledMembers()
        {
        return null;
        }
    public default int getBackupCount()
        {
        return 0;
        }
    public default KeyAssociator getKeyAssociator()
        {
        return null;
        }
    public default Member getKeyOwner(Object oKey)
        {
        return null;
        }
    public default KeyPartitioningStrategy getKeyPartitioningStrategy()
        {
        return null;
        }
    public default PartitionSet getOwnedPartitions(Member member)
        {
        return null;
        }
    public default Member getOwnershipSenior()
        {
        return null;
        }
    public default PartitionAssignmentStrategy getPartitionAssignmentStrategy()
        {
        return null;
        }
    public default Member getPartitionOwner(int nPartition)
        {
        return null;
        }
    public default int getOwnershipVersion(int nPartition)
        {
        return 0;
        }
    public default Member getBackupOwner(int nPartition, int nBackup)
        {
        return null;
        }
    public default void addPartitionListener(PartitionListener listener)
        {
        }
    public default void removePartitionListener(PartitionListener listener)
        {
        }
    }
