package com.tangosol.internal.federation.service.management;

import com.tangosol.net.management.annotation.Description;
import com.tangosol.net.management.annotation.MetricsScope;
import com.tangosol.net.management.annotation.MetricsValue;
import com.tangosol.net.metrics.MBeanMetric;

import java.util.Map;

/**
 * Statistics for the federated origin from the perspective of the destination.
 */
@MetricsScope(MBeanMetric.Scope.VENDOR)
@Description("Provides incoming replication statistics from a Origin's perspective.")
public interface OriginMBean
    {
    /**
     * Reset the statistics.
     */
    @Description("Reset the statistics.")
    void resetStatistics();

    /**
     * Return the 90-percentile value (in milliseconds) of the time it took to apply the
     * replication messages on the destination.
     *
     * @return the percentile value (in milliseconds) of the time it took to apply the
     * replication messages.
     */
    @Description("The 90-percentile value of the time (in milliseconds) it took to "
                 + "apply the replication messages on the destination.")
    long getMsgApplyTimePercentileMillis();

    /**
     * Return the 90-percentile value (in milliseconds) of the backlog delay time in the
     * ReplicatedMessages.
     *
     * @return the percentile value (in milliseconds) of the time the journal records
     * waited to be replicated.
     */
    @Description("The 90-percentile value of the time (in milliseconds) the Journal Records "
                 + "are in the Cache waiting to be replicated.")
    long getRecordBacklogDelayTimePercentileMillis();

    /**
     * Return the bytes received per second.
     *
     * @return the bytes received per second
     */
    @Description("The bytes received per second.")
    @MetricsValue
    long getBytesReceivedSecs();

    /**
     * Return the messages received per second.
     *
     * @return the messages received per second
     */
    @Description("The messages received per second.")
    @MetricsValue
    long getMsgsReceivedSecs();

    /**
     * Return the total number of retry responses being sent to an incoming
     * participant member on its ReplicateMessage requests.
     *
     * @return the total number of retry responses
     */
    @Description("The total number of retry responses being sent to an incoming "
                 + "participant member on its ReplicateMessage requests.")
    @MetricsValue
    long getTotalRetryResponses();

    /**
     * Return the total number bytes that were received.
     *
     * @return the total number of bytes
     */
    @Description("The total number of bytes that were received.")
    @MetricsValue
    long getTotalBytesReceived();

    /**
     * Return the total number of cache entries that were received.
     *
     * @return the total number of cache entries
     */
    @Description("The total number of cache entries that were received.")
    @MetricsValue
    long getTotalEntriesReceived();

    /**
     * Return the total number journal records that were received.
     *
     * A Journal Record could consist of multiple cache entries
     * that are part of the same transaction.
     *
     * @return the total number of journal records
     */
    @Description("The total number of journal records that were received. A Journal "
                 + "Record could consist of multiple cache entries that are part of the "
                 + "same transaction.")
    @MetricsValue
    long getTotalRecordsReceived();

    /**
     * Return the total number replication messages that were received.
     *
     * A Replication message could contain multiple journal records.
     *
     * @return the total number of replication messages received
     */
    @Description("The total number of replication messages that were received. A "
                 + "Replication message could contain multiple journal records.")
    @MetricsValue
    long getTotalMsgReceived();

    /**
     * Return the total number of unack replication message.
     *
     * @return the total number of un-ack replication message.
     */
    @Description("The total number of un-acked replication messages.")
    @MetricsValue
    long getTotalMsgUnacked();

     /**
     * Returns the total number of COMMITTING_REMOTE events
     *
     * @return the total number of COMMITTING_REMOTE events
     */
    @Description("The total number of COMMITTING_REMOTE events.")
    @MetricsValue
    long getTotalCommittingRemoteEvents();

     /**
     * Returns the total number of COMMITTING_REMOTE events which were not
     * modified by any interceptors.
     *
     * @return the total number of unmodified COMMITTING_REMOTE events
     */
    @Description("The total number of cache entries in COMMITTING_REMOTE events which were not "
                 + "modified by any COMMITTING_REMOTE event interceptors.")
    @MetricsValue
    long getTotalCommittingRemoteUnmodified();

    /**
     * Return the total number of COMMITTING_REMOTE events which were rejected by at
     * least one interceptor.
     *
     * @return the total number of rejected COMMITTING_REMOTE events
     */
    @Description("The total number of cache entries which were rejected by a COMMITTING_REMOTE interceptor.")
    @MetricsValue
    long getTotalCommittingRemoteRejected();

    /**
     * Return the total number of COMMITTING_REMOTE events which were modified by at
     * least one interceptor.
     *
     * @return the total number of modified COMMITTING_REMOTE events
     */
    @Description("The total number of cache entries which were modified by a "
                 + "COMMITTING_REMOTE interceptor.")
    @MetricsValue
    long getTotalCommittingRemoteModified();

    /**
     * Return the member information of an incoming participant node.
     *
     * @return member information of the origin
     */
    @Description("The member information of an incoming participant node.")
    @Deprecated
    String getMember();

    /**
     * Return the count of the incoming participant members currently
     * connected to this member.
     *
     * @return  the current connection count
     */
    @Description("The count of the incoming participant members currently connected "
                 + "to this member.")
    @MetricsValue
    int getCurrentConnectionCount();

    /**
     * Return the map of incoming participant members (keyed by
     * endpoint) currently connected to this member.
     *
     * @return  the current map of member connections
     */
    @Description("A map of incoming participant members, keyed by end point, "
                 + "currently connected to this member.")
    Map<String, String> getMapMembers();

    /**
     * Return the total number of ReplicateMessage requests with errors.
     *
     * @return the total number of ReplicateMessage requests with errors
     */
    @Description("The total number of ReplicateMessage requests with error. "
                + "Check the log for details of the errors.")
    @MetricsValue
    long getTotalErrorRequests();

    /**
     * Return the last exception recorded for a ReplicateMessage request.
     *
     * @return last exception recorded for a ReplicateMessage request
     */
    @Description("The last exception recorded for a ReplicateMessage request.")
    String getReplicateMessageLastException();

    }
