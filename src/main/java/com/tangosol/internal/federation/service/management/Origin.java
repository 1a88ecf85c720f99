/*
 * Collects incoming replication statistics for one origin participant and exposes them as
 * OriginMBean attributes. Callers call updateStatsOnRequest for each ReplicateMessage received and
 * updateStatsOnResponse for each ReplicateAckMessage sent back, and use the increment methods to
 * count errors, retries and COMMITTING_REMOTE outcomes. The per-second counters are kept in a
 * rolling window: checkCurrentInterval zeroes them once a second or more has passed since
 * m_ldtStart. Connected members are kept in a map keyed by EndPoint through addMember and
 * removeMember. Before every member read, validateEndPoints removes entries whose endpoint the
 * EndPointManager no longer reports. Most totals are plain longs, while the COMMITTING_REMOTE
 * counters are AtomicLongs and the partition-count flag is an AtomicBoolean.
 */
package com.tangosol.internal.federation.service.management;

import com.oracle.common.net.exabus.EndPoint;
import com.tangosol.internal.federation.protocol.ReplicateAckMessage;
import com.tangosol.internal.federation.protocol.ReplicateMessage;
import com.tangosol.internal.federation.service.bus.EndPointManager;
import com.tangosol.internal.federation.util.StreamingPercentiles;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.Member;
import com.tangosol.util.Base;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Provides a collection of statistics about a federation service for this
 * participant.
 */
public class Origin
        implements OriginMBean
    {

    /**
     * The participant name is used only in the mismatch log message and by getOriginParticipant,
     * and the manager is read only by validateEndPoints.
     */
    public Origin(String sParticipant, EndPointManager endPointManager)
        {
        f_sSrcParticipant = sParticipant;
        f_endPointManager = endPointManager;
        }

    // ----- OriginMBean interface ----------------------------------

    @Override
    public void resetStatistics()
        {
        // Only the counters and percentiles are cleared. m_ldtStart, the member map, the
        // partition-count flag and the static stack-trace timestamp keep their values, so the
        // current per-second window simply continues.
        m_cTotalMsgsReceived          = 0L;
        m_cTotalMsgsReplicated        = 0L;
        m_cTotalJRecordsReceived      = 0L;
        m_cTotalEntriesReceived       = 0L;
        m_cTotalBytesReceived         = 0L;
        m_cBytesReceivedSecs          = 0L;
        m_cMsgsReceivedSecs           = 0L;
        m_cTotalErrorRequests         = 0L;
        m_cTotalRetryResponses        = 0L;
        m_sReplicateMessageException  = null;
        // The atomic counters are set to zero in place, so increments on service threads are not
        // lost on a replaced object.
        m_cTotalCommittingRemoteEvents.set(0L);
        m_cTotalCommittingRemoteUnmodified.set(0L);
        m_cTotalCommittingRemoteModified.set(0L);
        m_cTotalCommittingRemoteRejected.set(0L);
        f_percentApplyTime.reset();
        f_percentBacklogDelayTime.reset();
        }

    @Override
    public long getMsgApplyTimePercentileMillis()
        {
        // The samples come from updateStatsOnResponse; the tracker is built with the range 0 to
        // 500.
        return f_percentApplyTime.getPercentileUpperbound(90);
        }

    @Override
    public long getRecordBacklogDelayTimePercentileMillis()
        {
        // The samples come from updateStatsOnRequest; the tracker is built with the range 0 to
        // 1000.
        return f_percentBacklogDelayTime.getPercentileUpperbound(90);
        }

    @Override
    public long getBytesReceivedSecs()
        {
        // The window rolls over only inside updateStatsOnRequest, so if no messages arrive this
        // keeps returning the count of the last window that had traffic.
        return m_cBytesReceivedSecs;
        }

    @Override
    public long getMsgsReceivedSecs()
        {
        return m_cMsgsReceivedSecs;
        }

    @Override
    public long getTotalRetryResponses()
        {
        return m_cTotalRetryResponses;
        }

    @Override
    public long getTotalBytesReceived()
        {
        return m_cTotalBytesReceived;
        }

    @Override
    public long getTotalEntriesReceived()
        {
        return m_cTotalEntriesReceived;
        }

    @Override
    public long getTotalRecordsReceived()
        {
        return m_cTotalJRecordsReceived;
        }

    @Override
    public long getTotalMsgReceived()
        {
        return m_cTotalMsgsReceived;
        }

    @Override
    public long getTotalMsgUnacked()
        {
        // Derived from two totals rather than stored; for example, 10 requests received and 7 acks
        // recorded give 3, and resetStatistics zeroes both totals.
        return m_cTotalMsgsReceived - m_cTotalMsgsReplicated;
        }

    @Override
    public long getTotalCommittingRemoteEvents()
        {
        return m_cTotalCommittingRemoteEvents.get();
        }

    public void incrementTotalCommittingRemoteEvents()
        {
        m_cTotalCommittingRemoteEvents.incrementAndGet();
        }

    @Override
    public long getTotalCommittingRemoteUnmodified()
        {
        return m_cTotalCommittingRemoteUnmodified.get();
        }

    public void incrementTotalCommittingRemoteUnmodified()
        {
        m_cTotalCommittingRemoteUnmodified.incrementAndGet();
        }

    @Override
    public long getTotalCommittingRemoteRejected()
        {
        return m_cTotalCommittingRemoteRejected.get();
        }

    public void incrementTotalCommittingRemoteRejected()
        {
        m_cTotalCommittingRemoteRejected.incrementAndGet();
        }

    @Override
    public long getTotalCommittingRemoteModified()
        {
        return m_cTotalCommittingRemoteModified.get();
        }

    public void incrementTotalCommittingRemoteModified()
        {
        m_cTotalCommittingRemoteModified.incrementAndGet();
        }

    @Override
    public String getMember()
        {
        // Pruning first means stale endpoints are never reported, because this read, the count and
        // the map copy all run against the current bus endpoints.
        validateEndPoints();

        // Returns whichever member the ConcurrentHashMap yields first, which is not a defined
        // order, or "N/A" when no member is connected.
        Iterator<Member> iterator = f_mapMembers.values().iterator();
        if (iterator.hasNext())
            {
            return iterator.next().toString();
            }
        return "N/A";
        }

    @Override
    public int getCurrentConnectionCount()
        {
        validateEndPoints();

        return f_mapMembers.size();
        }

    @Override
    public Map<String, String> getMapMembers()
        {
        validateEndPoints();

        // When no member is connected, this returns a shared empty map instead of allocating a
        // copy.
        if (f_mapMembers.size() == 0)
            {
            return Collections.emptyMap();
            }

        // Keys and values are turned into strings and returned as an unmodifiable copy, so later
        // map changes don't show through to the caller.
        Map<String, String> map = new HashMap<>(f_mapMembers.size());
        for (Map.Entry<EndPoint, Member> entry : f_mapMembers.entrySet())
            {
            map.put(entry.getKey().toString(), entry.getValue().toString());
            }

        return Collections.unmodifiableMap(map);
        }

    @Override
    public long getTotalErrorRequests()
        {
        return  m_cTotalErrorRequests;
        }

    @Override
    public String getReplicateMessageLastException()
        {
        return m_sReplicateMessageException;
        }

    // ----- methods for member ----------------------------------------------

    public void setReplicateMessageLastException(String sException)
        {
        m_sReplicateMessageException = sException;
        }

    public void addMember(EndPoint endPoint, Member member)
        {
        // Adding a second member for the same endpoint replaces the first.
        f_mapMembers.put(endPoint, member);
        }

    public void removeMember(EndPoint endPoint)
        {
        f_mapMembers.remove(endPoint);
        }

    public Member getMember(EndPoint endPoint)
        {
        return f_mapMembers.get(endPoint);
        }

    /**
     * Return the Origin is PartitionCount matches the Destination's PartitionCount.
     *
     * @return true if the PartitionCount matches the Destination
     */
    public boolean isPartitionCountMatch()
        {
        return f_partitionCountMatch.get();
        }

    /**
     * Mark origin partition count has mismatched with the destination's partition count.
     * Detection of gaps in the onslaught of changes from this origin is disabled.
     */
    public void partitionCountMismatchDetected()
        {
        // Once the flag is false, this returns early without another compare-and-set.
        if (!f_partitionCountMatch.get())
            {
            return;
            }
        
        // Only the caller whose compare-and-set moves the flag from true to false logs, so the
        // message appears once even under concurrent calls. Nothing shown ever sets the flag back
        // to true, including resetStatistics.
        if (f_partitionCountMatch.compareAndSet(true, false))
            {
            CacheFactory.log("Origin participant " + getOriginParticipant() + 
                    " has a different partition count than this service; disabling" + 
                    " detection of gaps in the incoming federation changes",
                    CacheFactory.LOG_WARN);
            }
        }
    /**
     * Return the source of the replication message.
     *
     * @return the source of the replication message.
     */
    public String getOriginParticipant()
        {
        return f_sSrcParticipant;
        }

    // ----- internal methods -----------------------------------------------

    /**
     * Update the incoming replication statistics.
     *
     * @param request  the ReplicationMessage request
     */
    public void updateStatsOnRequest(ReplicateMessage request)
        {
        // The window must be rolled before adding, otherwise this message's bytes would be counted
        // in a window that has already expired and then be zeroed.
        checkCurrentInterval();

        // Each message adds its length to both the per-second and total byte counts; for example,
        // a 2048-byte message raises each by 2048.
        long cMsgLng = request.getMessageLength();
        m_cMsgsReceivedSecs++;
        m_cBytesReceivedSecs     += cMsgLng;
        m_cTotalMsgsReceived     += 1L;
        m_cTotalJRecordsReceived += request.getRecordCount();
        m_cTotalEntriesReceived  += request.getEntryCount();
        m_cTotalBytesReceived    += cMsgLng;

        // Records how long the batch waited before it was sent, which feeds the backlog
        // percentile.
        f_percentBacklogDelayTime.incrementCount(request.getBatchPendingMillis());
        }

    /**
     * Check the current time interval for statistics gathering.
     */
    public void checkCurrentInterval()
        {
        // With m_ldtStart at 5000, a call at 5999 keeps the window and a call at 6000 resets it.
        // The new window starts at the current time, not at 6000, so any idle gap moves the window
        // boundaries.
        if ((Base.getSafeTimeMillis() - m_ldtStart) >= 1000L)
            {
            m_cBytesReceivedSecs = 0L;
            m_cMsgsReceivedSecs  = 0L;
            // The time is read a second time here instead of reusing the value from the
            // comparison.
            m_ldtStart           = Base.getSafeTimeMillis();
            }
        }

    /**
     * Update the incoming replication statistics.
     *
     * @param response  the ReplicationMessage response
     */
    public void updateStatsOnResponse(ReplicateAckMessage response)
        {
        // Each ack counts as one replicated message, which lowers getTotalMsgUnacked by one.
        m_cTotalMsgsReplicated += 1L;

        f_percentApplyTime.incrementCount(response.getApplyDurationMillis());
        }

    /**
     * Return the timestamp of the last stack trace logged when errors were
     * encountered on ReplicateMessage requests.
     *
     * @return  the last stack trace logged timestamp
     */
    public long getLastReplicateStackTraceLogged()
        {
        // The timestamp is a static field, so one value is shared by every Origin instance rather
        // than kept per participant.
        return s_ldtLastReplicateStackTraceLogged;
        }

    /**
     * Update the timestamp of the last stack trace logged when errors were
     * encountered on ReplicateMessage requests.
     *
     * @param ldtLastReplicateStackTraceLogged  the timestamp of the last
     *                                          stack trace logged
     */
    public void setLastReplicateStackTraceLogged(long ldtLastReplicateStackTraceLogged)
        {
        s_ldtLastReplicateStackTraceLogged = ldtLastReplicateStackTraceLogged;
        }

    /**
     * Increment the retry responses.
     */
    public void incrementRetryResponses()
        {
        m_cTotalRetryResponses++;
        }

    /**
     * Increment the total number of error requests.
     */
    public void incrementErrorRequests()
        {
        m_cTotalErrorRequests++;
        }

    // ----- internal helpers -----------------------------------------------

    /**
     * Validate and clean up end points that are managed by the EndPointManager.
     */
    private synchronized void validateEndPoints()
        {
        // The endpoint set is fetched once per call, and membership is tested with EndPoint
        // equality.
        Set<EndPoint> endPoints = f_endPointManager.getBusEndpoints();
        // ConcurrentHashMap iteration tolerates removal during the loop without
        // ConcurrentModificationException. The synchronized modifier serialises pruning calls
        // only; addMember and removeMember don't take this lock.
        for (Map.Entry<EndPoint, Member> entry : f_mapMembers.entrySet())
            {
            EndPoint endPoint = entry.getKey();
            if (!endPoints.contains(entry.getKey()))
                {
                f_mapMembers.remove(endPoint);
                }
            }
        }

    // ----- data members ---------------------------------------------------

    /**
     * The source of replication messages.
     */
    private final String f_sSrcParticipant;

    /**
     * Indicates whether the PartitionCount matches the Destination's PartitionCount.
     */
    private final AtomicBoolean f_partitionCountMatch = new AtomicBoolean(true);

    /**
     * The total number of bytes that was received for a sampling interval.
     */
    private long m_cBytesReceivedSecs = 0L;

    /**
     * The total number of messages that was received for a sampling interval.
     */
    private long m_cMsgsReceivedSecs = 0L;

    /**
     * The statistics gathering start time.
     */
    private long m_ldtStart = Base.getSafeTimeMillis();

    /**
     * The total number replication messages that were received.
     */
    private long m_cTotalMsgsReceived = 0L;

    /**
     * The total number replication messages that were replicated.
     */
    private long m_cTotalMsgsReplicated = 0L;

    /**
     * The total number journal records that were received.
     */
    private long m_cTotalJRecordsReceived = 0L;

    /**
     * The total number of cache entries that were received.
     */
    private long m_cTotalEntriesReceived = 0L;

    /**
     * The total number of bytes that were received.
     */
    private long m_cTotalBytesReceived = 0L;

    /**
     * The total number of retry responses that were sent back to the source.
     */
    private long m_cTotalRetryResponses = 0L;

    /**
     * The total number of COMMITTING_REMOTE events.
     */
    private AtomicLong m_cTotalCommittingRemoteEvents = new AtomicLong();

    /**
     * The total number of COMMITTING_REMOTE events which were not modified
     * by any interceptors.
     */
    private AtomicLong m_cTotalCommittingRemoteUnmodified = new AtomicLong();

    /**
     * The total number of COMMITTING_REMOTE events which were rejected by at
     * least one interceptor.
     */
    private AtomicLong m_cTotalCommittingRemoteRejected = new AtomicLong();

    /**
     * The total number of COMMITTING_REMOTE events which were modified by at
     * least one interceptor.
     */
    private AtomicLong m_cTotalCommittingRemoteModified = new AtomicLong(0L);

    /**
     * The percentile value of the the time (in milliseconds) it takes to
     * apply a replication message on the destination.
     */
    private final StreamingPercentiles f_percentApplyTime =
            new StreamingPercentiles(0L, 500L);

    /**
     * The percentile value of the the time (in milliseconds) a Journal Record
     * is in a cache waiting to be replicated.
     */
    private final StreamingPercentiles f_percentBacklogDelayTime =
            new StreamingPercentiles(0L, 1000L);

    /**
     * Map of connected members.
     */
    private final ConcurrentHashMap<EndPoint, Member> f_mapMembers
            = new ConcurrentHashMap<>();

    /**
     * The timestamp when the last stack trace was logged for errors encountered
     * in ReplicateMessage requests.
     */
    private static volatile long s_ldtLastReplicateStackTraceLogged = 0L;

    /**
     * The total number of ReplicateMessage requests with errors.
     */
    private long m_cTotalErrorRequests = 0L;

    /**
     * The last exception recorded for a ReplicateMessage request.
     */
    private String m_sReplicateMessageException;

    /**
     * Assigned only in the constructor and read only in validateEndPoints.
     */
    private final EndPointManager f_endPointManager;
    }
