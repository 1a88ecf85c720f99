package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;
import com.tangosol.net.Member;
import com.tangosol.util.InvocableMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Hands out transaction ids to the members of a service in blocks: each member draws its xids
 * from blocks that are its own, so the xids of a departed member are known by their blocks.
 */
public class XidManager
    {
    /**
     * Draw the next xid for a member, from its current block or from a new one.
     *
     * @param member  the member
     *
     * @return the xid
     */
    public synchronized SimpleXid newXid(Member member)
        {
        Long LNext = f_mapNext.get(member);
        long lId;

        if (LNext == null || (LNext & BLOCK_MASK) == 0)
            {
            long lBlock = ++m_lLastBlock;

            f_mapBlocks.computeIfAbsent(member, m -> new HashSet<>()).add(lBlock);
            lId = (lBlock << SimpleXid.BLOCK_BITS) + 1;
            }
        else
            {
            lId = LNext;
            }
        f_mapNext.put(member, lId + 1);

        return new SimpleXid(lId);
        }

    /**
     * Return the blocks a member has drawn xids from.
     *
     * @param member  the member
     *
     * @return a copy of its block ids (Long), or null if it has none
     */
    public synchronized Set getBlockIds(Member member)
        {
        Set<Long> setBlocks = f_mapBlocks.get(member);

        return setBlocks == null ? null : new HashSet<>(setBlocks);
        }

    /**
     * Return an aggregator over a values table that groups the keys it sees by their xid id.
     *
     * @param tableInfo  the table the aggregator runs over
     *
     * @return an aggregator whose result is a Map of xid id (Long) to a Set of
     *         {@link XidSyntheticKey}
     */
    public InvocableMap.EntryAggregator getLockedXidsAggregator(TableInfo tableInfo)
        {
        return new LockedXidsAggregator();
        }

    // ----- inner class: LockedXidsAggregator ------------------------------

    /**
     * Groups the {@link XidSyntheticKey}s of the entries by xid id.
     */
    private static class LockedXidsAggregator
            implements InvocableMap.EntryAggregator
        {
        @Override
        public Object aggregate(Set setEntries)
            {
            Map<Long, Set<XidSyntheticKey>> mapKeys = new HashMap<>();

            for (Object o : setEntries)
                {
                XidSyntheticKey key = (XidSyntheticKey) ((Map.Entry) o).getKey();

                mapKeys.computeIfAbsent(key.getXid().getId(), l -> new HashSet<>()).add(key);
                }
            return mapKeys;
            }
        }

    // ----- constants and data members -------------------------------------

    /**
     * The bits of an id that number it within its block.
     */
    private static final long BLOCK_MASK = (1L << SimpleXid.BLOCK_BITS) - 1;

    /**
     * The block ids per member.
     */
    private final Map<Member, Set<Long>> f_mapBlocks = new HashMap<>();

    /**
     * The next xid id per member.
     */
    private final Map<Member, Long> f_mapNext = new HashMap<>();

    /**
     * The last block id handed out.
     */
    private long m_lLastBlock;
    }
