package com.tangosol.internal.federation.util;

import com.tangosol.internal.federation.FederationManager;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.partition.PartitionSet;

import java.util.function.Supplier;

/**
 * The trace log of the federation journal: on when the system property
 * {@value #PROPERTY} is true or trace logging is switched on through a Destination MBean.
 */
public class JournalTrace
    {
    /**
     * Log a message at the given level.
     *
     * @param sMsg    the message
     * @param nLevel  the log level
     */
    public static void log(String sMsg, int nLevel)
        {
        CacheFactory.log(sMsg, nLevel);
        }

    /**
     * @return true if journal tracing is on
     */
    public static boolean isEnabled()
        {
        return ENABLED || FederationManager.s_fTraceLogging;
        }

    /**
     * @param nLevel  a log level
     *
     * @return true if journal tracing is on and the level is logged
     */
    public static boolean isEnabled(int nLevel)
        {
        return isEnabled() && CacheFactory.isLogEnabled(nLevel);
        }

    /**
     * Trace a journal event of a partition, if tracing is on.
     *
     * @param event         the event
     * @param nPid          the partition id
     * @param sParticipant  the participant, may be null
     * @param supplier      the detail, may be null
     */
    public static void trace(Event event, int nPid, String sParticipant, Supplier<String> supplier)
        {
        if (isEnabled())
            {
            write(event, "partition " + nPid, sParticipant, supplier);
            }
        }

    /**
     * Trace a journal event of a set of partitions, if tracing is on.
     *
     * @param event         the event
     * @param parts         the partitions
     * @param sParticipant  the participant, may be null
     * @param supplier      the detail, may be null
     */
    public static void trace(Event event, PartitionSet parts, String sParticipant, Supplier<String> supplier)
        {
        if (isEnabled())
            {
            write(event, "partitions " + parts, sParticipant, supplier);
            }
        }

    /**
     * Write a trace line.
     */
    protected static void write(Event event, String sParts, String sParticipant, Supplier<String> supplier)
        {
        log(sParts + '|' + event + (sParticipant == null ? "" : '|' + sParticipant)
            + (supplier == null ? "" : '|' + supplier.get()), TRACE_LEVEL);
        }

    // ----- inner enum: Event ----------------------------------------------

    /**
     * The traced journal events.
     */
    public static enum Event
        {
        REPLICATE_REQUEST_SENT, REPLICATE_REQUEST_RECEIVED, REPLICATE_REQUEST_DROPPED, REPLICATE_RESPONSE_SENT,
        REPLICATE_RESPONSE_RECEIVED, REPLICATE_RESPONSE_IGNORED, RESPONSE_ALREADY_SENT, PARTITION_ARRIVED,
        JOURNAL_RECORD_CREATED, VETOED_EXPIRED_ENTRY, DISTRIBUTION_FILTER_VETOED_ENTRY, SKIP_PROCESSING,
        MISSING_RECORDS_IN_RANGE, EVALUATE_PARTITION_FOR_SEND, SEND_RANGE_CALCULATED, EVALUATE_RANGE_FOR_SEND,
        SEND_CANCELED, NOTIFY_PENDING, REMOVE_PENDING, PENDING_PARTITIONS, CONNECTING_TO_PARTICIPANT
        }

    // ----- constants ------------------------------------------------------

    /**
     * The system property that switches tracing on.
     */
    public static final String PROPERTY = "federation.journal.trace";

    /**
     * Whether the property switched tracing on.
     */
    private static final boolean ENABLED = Boolean.getBoolean(PROPERTY);

    /**
     * The level trace lines are logged at; tracing is asked for, so it is shown at the default level.
     */
    private static final int TRACE_LEVEL = CacheFactory.LOG_INFO;
    }
