package com.tangosol.internal.federation.service.destination;

import com.tangosol.net.management.annotation.Description;
import com.tangosol.net.management.annotation.MetricsScope;
import com.tangosol.net.management.annotation.MetricsValue;
import com.tangosol.net.metrics.MBeanMetric;

/**
 * Federation statistics and configuration definitions.
 */
@MetricsScope(MBeanMetric.Scope.VENDOR)
@Description("Provides out-going replication statistics from a destination's perspective.")
public interface DestinationMBean
    {
    /**
     * @return  the sender name
     */
    @Description("Return the sender name.")
    String getName();

    /**
     * @return  the configured send timeout in milliseconds
     */
    @Description("Return the configured send timeout.")
    long getSendTimeoutMillis();

    /**
     * @return  the configured connect retry timeout in milliseconds
     */
    @Description("Return the configured connect retry timeout.")
    long getConnectRetryTimeoutMillis();

    /**
     * Set the configured connect retry timeout in milliseconds
     * 
     * @param connectRetryTimeoutMillis   the new connect retry timeout in milliseconds to set
     */
    @Description("Set the configured connect retry timeout.")
    void setConnectRetryTimeoutMillis(long connectRetryTimeoutMillis);

    /**
     * @return  the associated geo-ip metadata
     */
    @Description("Return the Geo-Ip metadata.")
    String getGeoIp();

    /**
     * @return  the destination participant's state
     */
    @Description("Return the participant state.")
    String getState();

    /**
     * @return  the status code
     */
    @MetricsValue
    @Description("Return the participant state code. The value of:\n"
            + "0: INITIAL\n"
            + "1: STARTING\n"
            + "2: CONNECTING\n"
            + "3: CONNECT_WAIT\n"
            + "4: IDLE\n"
            + "5: READY\n"
            + "6: SENDING\n"
            + "7: STOPPED\n"
            + "8: PAUSED\n"
            + "9: ERROR\n"
            + "10: YIELDING\n"
            + "11: DISCONNECTED\n"
            + "12: DISCONNECTING")
    int getStateCode();

    /**
     * @return  0 implies ok, 1 implies Warning, 2 implies Error.
     */
    @MetricsValue
    @Description("Return the participant status. 0 implies ok, 1 implies Warning, 2 implies Error.")
    int getStatus();

    /**
     * @return  returns an error description. This only returns a value if the sender is in an ERROR state.
     */
    @Description("Return an error description. This only returns a value if the sender is in an ERROR state.")
    String getErrorDescription();

    /**
     * Return the maximum bandwidth in megabits per second for sending replicate message.  "-1.0" means the max-bandwidth
     * is not specified.   
     * 
     * @return the maximum bandwidth in megabits per second for sending replicate messages.
     */
    @Description("The maximum bandwidth in megabits per second for sending replicate message. \"-1.0\" means the max-bandwidth is not specified.")
    double getMaxBandwidth();

    /**
     * @return  The type of participant of this destination. Valid types are cluster and interceptor. 
     */
    @Description("Return the participant type. Valid types are cluster and interceptor.")
    String getParticipantType();
    
    /**
     * @return  The member information of the destination node.
     */
    @Description("Return the member information of the destination node.")
    String getMember();

    /**
     * @return  The 90-percentile value of the time of applying messages at the destination in milliseconds.
     */
    @MetricsValue
    @Description("The 90-percentile value of the time (in milliseconds) it took to apply the replication messages on the destination.")
    long getMsgApplyTimePercentileMillis();
    
    /**
     * @return  The 90-percentile value of the time of Journal Record staying in backlog in milliseconds.
     */
    @MetricsValue
    @Description("The 90-percentile value of the time (in milliseconds) the Journal Records are in the Cache waiting to be replicated.")
    long getRecordBacklogDelayTimePercentileMillis();

    /**
     * @return  The 90-percentile value of the time of network round trip time of replication messages and ack messages in milliseconds.
     */
    @MetricsValue
    @Description("The 90-percentile value of the time (in milliseconds) taken by transmission of replication messages and the corresponding ack messages over the network.")
    long getMsgNetworkRoundTripTimePercentileMillis();

    /**
     * @return  The percent of work completed for the replicateAll request.  If there are any problem in
     *          replicateAll, ReplicateAllPartitionErrorCount will be greater than 0.  Please look at the
     *          server log for details of the errors.
     */
    @MetricsValue
    @Description("The percent of work completed for the replicateAll request. If there are any problem in replicateAll, ReplicateAllPartitionErrorCount will be greater than 0."
            + "  Please look at the server log for details of the errors.")
    long getReplicateAllPercentComplete();

    /**
     * Returns the estimated remaining time in completing the replicateAll request.
     * 
     * @return the estimated remaining time in completing the replicateAll request.
     */
    @Description("The estimated remaining time (in milliseconds) in completing the replicateAll request.")
    long getEstimatedReplicateAllRemainingTime();

    /**
     * Returns the total time the replicateAll request took.
     * 
     * @return the total time the replicateAll request took.
     */
    @Description("The total time (in milliseconds) the replicateAll request took.")
    long getReplicateAllTotalTime();
    
    /**
     * Returns the total number of partitions in the replicateAll request.
     * 
     * @return the total number of partitions in the replicateAll request.
     */
    @MetricsValue
    @Description("The total number of partitions in the replicateAll request.")
    long getReplicateAllPartitionCount();

    /**
     * Returns the number of partitions completed for the replicateAll request.
     * 
     * @return the number of partitions completed for the replicateAll request.
     */
    @MetricsValue
    @Description("The total number of partitions completed for the replicateAll request.")
    long getReplicateAllPartitionCompletedCount();
    
    /**
     * Returns the number of partitions with error responses for the replicateAll request.
     *  
     * @return the number of partitions with error responses for the replicateAll request.
     */
    @MetricsValue
    @Description("The number of partitions with error responses for the replicateAll request."
                + " Check ReplicateAllLastException for details of the last exception and the log for details of all the errors." )
    long getReplicateAllPartitionErrorCount();

    /**
     * Returns the number of partitions which have been sent but not yet acknowledged for the
     * replicateAll request.
     * 
     * @return the number of partitions sent but not yet acknowledged for the replicateAll request.
     */
    @MetricsValue
    @Description("The total number of partitions that have been sent but have not yet been acknowledged for the replicateAll request.")
    long getTotalReplicateAllPartitionsUnacked();

    /**
     * Return the last exception recorded for a replicateAll request.
     *  
     * @return the last exception recorded for a replicateAll request.
     */
    @Description("The last exception recorded for a replicateAll request.")
    String getReplicateAllLastException();

    /**
     * Return the last exception recorded for a ReplicateMessage request.
     *  
     * @return the last exception recorded for a ReplicateMessage request.
     */
    @Description("The last exception recorded for a ReplicateMessage request.")
    String getReplicateMessageLastException();
    
    /**
     * @return the bytes sent per second
     */
    @MetricsValue
    @Description("The bytes sent per second.")
    long getBytesSentSecs();

    /**
     * @return the messages sent per second.
     */
    @MetricsValue
    @Description("The messages sent per second.")
    long getMsgsSentSecs();

    /**
     * Return the current utilized bandwidth in megabits per second for sending replicate messages.
     * 
     * @return  the current utilized bandwidth in megabits per second for sending replicate messages.
     */
    @Description("The current utilized bandwidth in megabits per second for sending replicate messages.")
    double getCurrentBandwidth();

    /**
     * @return the number of unprocessed JournalRecords being sent to this
     *         destination. If the current destination is a topology hub or repeater,
     *         the result may be inaccurate.
     */
    @MetricsValue
    @Description("The number of JournalRecords which are in the backlog to be sent to this participant. If the local participant is a central topology hub or a custom topology repeater, the value may be inaccurate (too large).")
    long getCurrentRecordsBacklogged();

    /**
     * @return the number of unacknowledged JournalRecords for this destination.
     *         If the current destination is a topology hub or repeater, the result
     *         may be inaccurate.
     */
    @MetricsValue
    @Description("The number of unacknowledged JournalRecords for this participant. If the local participant is a central topology hub or a custom topology repeater, the value may be inaccurate (too large).")
    long getCurrentRecordsUnacked();

    /**
     * @return the number JournalRecords which have been sent; pending removal
     *         from cache; and acknowledged by all remote participants
     */
    @MetricsValue
    @Description("The number of acknowledged JournalRecords, for this participant, which have not been removed from the "
            + "JournalRecord cache. In the case of multiple remote participants, all participants must acknowledge the "
            + "JournalRecord before it can be removed. The JournalRecord garbage collection daemon runs at one second "
            + "intervals. This value will include any JournalRecords which have been acknowledged since the last "
            + "execution of the garbage collection daemon. If the local participant is a central topology hub or a "
            + "custom topology repeater, the value may be inaccurate (too large).")
    long getCurrentRecordsPendingGC();

    /**
     * @return total bytes sent
     */
    @MetricsValue
    @Description("The total number of bytes that were sent.")
    long getTotalBytesSent();

    /**
     * @return total entries sent
     */
    @MetricsValue
    @Description("The total number of cache entries that were sent.")
    long getTotalEntriesSent();

    /**
     * @return total records sent to this participant
     */
    @MetricsValue
    @Description("The total number of journal records that were sent. A Journal Record could consist of multiple cache entries that are part of the same transaction.")
    long getTotalRecordsSent();

    /**
     * @return total records inserted into JournalRecord cache
     */
    @MetricsValue
    @Description("The total number of journal records that were inserted into the JournalRecord cache.")
    long getTotalRecordsInserted();

    /**
     * @return total journal entries inserted into JournalRecord cache
     */
    @MetricsValue
    @Description("The total number of cache entries in journal records that were inserted into the JournalRecord cache.")
    long getTotalEntriesInserted();

    /**
     * @return total bytes of serialized journal records inserted into JournalRecord cache
     */
    @MetricsValue
    @Description("The total number of bytes of serialized journal records that were inserted into the JournalRecord cache.")
    long getTotalRecordsInsertedBytes();

    /**
     * @return total messages sent to this participant
     */
    @MetricsValue
    @Description("The total number of replication messages that were sent. A Replication message could contain multiple journal records.")
    long getTotalMsgSent();

    /**
     * @return the total number of retry responses to the ReplicationMessage requests.
     */
    @MetricsValue
    @Description("The total number of retry responses to the ReplicationMessage requests.")
    long getTotalRetryResponses();

    /**
     * @return total number of un-acked replication messages.
     */
    @MetricsValue
    @Description("The total number of un-acked replication messages.")
    long getTotalMsgUnacked();

    /**
     * @return total number of responses with error
     */
    @MetricsValue
    @Description("The total number of responses with error. Check the log for details of the errors")
    long getTotalErrorResponses();

    /**
     * @return total number of COMMITTING_LOCAL events
     */
    @MetricsValue
    @Description("The total number of COMMITTING_LOCAL events.")
    long getTotalCommittingLocalEvents();

    /**
     * @return total number of cache entry contexts which were not modified by
     *         any COMMIT_LOCAL interceptor
     */
    @MetricsValue
    @Description("The total number of cache entries in COMMITTING_LOCAL events which were not modified by any "
            + "COMMITTING_LOCAL event interceptors.")
    long getTotalCommittingLocalUnmodified();

    /**
     * @return total number of cache entry contexts rejected by a COMMIT_LOCAL
     *         interceptor
     */
    @MetricsValue
    @Description("The total number of cache entries which were rejected by a COMMITTING_LOCAL interceptor.")
    long getTotalCommittingLocalRejected();

    /**
     * @return total number of cache entry contexts modified by a COMMIT_LOCAL
     *         interceptor
     */
    @MetricsValue
    @Description("The total number of cache entries which were modified by a COMMITTING_LOCAL interceptor.")
    long getTotalCommittingLocalModified();

    /**
     * @return total number of cache entry contexts set local only by a
     *         COMMIT_LOCAL interceptor
     */
    @MetricsValue
    @Description("The total number of cache entries which were set local only by a COMMITTING_LOCAL interceptor. "
            + "Local only changes will not be federated.")
    long getTotalCommittingLocalLocalOnly();

    /**
     * @return total number of REPLICATING events
     */
    @MetricsValue
    @Description("The total number of REPLICATING events.")
    long getTotalReplicatingEvents();

    /**
     * @return total number of cache entry contexts which were not modified by
     *         any REPLICATING interceptor
     */
    @MetricsValue
    @Description("The total number of cache entries in REPLICATING events which were not modified by any "
            + "REPLICATING event interceptors.")
    long getTotalReplicatingUnmodified();

    /**
     * @return total number of cache entry contexts rejected by a REPLICATING
     *         interceptor
     */
    @MetricsValue
    @Description("The total number of cache entries which were rejected by a REPLICATING interceptor.")
    long getTotalReplicatingRejected();

    /**
     * @return total number of cache entry contexts modified by a REPLICATING
     *         interceptor
     */
    @MetricsValue
    @Description("The total number of cache entries which were modified by a REPLICATING interceptor.")
    long getTotalReplicatingModified();

    /**
     * @return the total amount of time, in milliseconds, that the connection to
     *         the destination has been backlogged since the last statistics reset
     */
    @MetricsValue
    @Description("The total amount of time, in milliseconds, that the connection to the destination has been backlogged "
                 + "since the last time the statistics were reset. No new messages are created or sent while the "
                 + "connection is backlogged.")
    long getTransportBackloggedTime();

    // ----- operations --------------------------------------------------------------------------

    /**
     * Disconnect from the remote destination and trigger a reconnection.
     */
    @Description("Disconnect from the remote participant and trigger reconnection.")
    void disconnect();

    /**
     * Reports partition level federation backlog details for this sender in CSV format.
     *
     * @return a report with backlog information for each partition.
     */
    @Description("Report partition level federation backlog details in csv format.")
    String reportPerPartitionBacklog();

    /**
     * Reset the statistics.
     */
    @Description("Reset the statistics.")
    void resetStatistics();

    /**
     * Indicates whether or not the trace logging for federation is turned on.
     * 
     * @return true   trace logging is enabled
     *         false  not enabled
     */
    @Description("Indicate the federation trace logging is enabled (true) or not (false).")
    boolean isTraceLogging();

    /**
     * Enables/disables trace logging for federation.
     * 
     * @param traceLogging  true   trace logging is enabled
     *                      false  disabled
     */
    @Description("Set the trace to true to enable federation trace logging; false to disable federation trace logging.")
    void setTraceLogging(boolean traceLogging);
    }
