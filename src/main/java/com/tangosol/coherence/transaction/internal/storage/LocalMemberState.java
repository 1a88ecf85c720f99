package com.tangosol.coherence.transaction.internal.storage;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The transactional state this member keeps for one service: its statistics, the state of each
 * partition, and the xid blocks marked for recovery.
 */
public class LocalMemberState
    {
    /**
     * Return this member's state for a service, created on first use.
     *
     * @param sServiceName  the service name
     *
     * @return the member state
     */
    public static LocalMemberState getMemberState(String sServiceName)
        {
        return s_mapStates.computeIfAbsent(sServiceName, s -> new LocalMemberState());
        }

    /**
     * Return the statistics.
     *
     * @return the statistics
     */
    public JmxStats getJmxStats()
        {
        return f_stats;
        }

    /**
     * Mark xid blocks whose transactions are being recovered.
     *
     * @param setBlocks  the block ids (Long)
     */
    public void markForRecovery(Set setBlocks)
        {
        f_setRecovery.addAll(setBlocks);
        }

    /**
     * Return whether a block is marked for recovery.
     *
     * @param lBlock  the block id
     *
     * @return true if it is
     */
    public boolean isMarkedForRecovery(long lBlock)
        {
        return f_setRecovery.contains(lBlock);
        }

    /**
     * Return the state of a partition, created on first use.
     *
     * @param nPartition  the partition
     *
     * @return the partition state
     */
    public LocalPartitionState getLocalPartitionState(int nPartition)
        {
        return f_mapPartitions.computeIfAbsent(nPartition, n -> new LocalPartitionState());
        }

    // ----- data members ---------------------------------------------------

    /**
     * The member states per service name.
     */
    private static final Map<String, LocalMemberState> s_mapStates = new ConcurrentHashMap<>();

    /**
     * The statistics.
     */
    private final JmxStats f_stats = new JmxStats();

    /**
     * The block ids marked for recovery.
     */
    private final Set<Object> f_setRecovery = ConcurrentHashMap.newKeySet();

    /**
     * The partition states.
     */
    private final Map<Integer, LocalPartitionState> f_mapPartitions = new ConcurrentHashMap<>();
    }
