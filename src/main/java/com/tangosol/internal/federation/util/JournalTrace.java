package com.tangosol.internal.federation.util;

import com.tangosol.net.partition.PartitionSet;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class JournalTrace
    {
    public static void log(String sMsg, int nLevel)
        {
        }
    public static boolean isEnabled()
        {
        return false;
        }
    public static boolean isEnabled(int nLevel)
        {
        return false;
        }
    public static void trace(JournalTrace.Event event, int nPid, String sParticipant, Supplier<String> supplier)
        {
        }
    public static void trace(JournalTrace.Event event, PartitionSet parts, String sParticipant, Supplier<String> supplier)
        {
        }
    public static enum Event
        {
        REPLICATE_REQUEST_SENT, REPLICATE_REQUEST_RECEIVED, REPLICATE_REQUEST_DROPPED, REPLICATE_RESPONSE_SENT, REPLICATE_RESPONSE_RECEIVED, REPLICATE_RESPONSE_IGNORED, RESPONSE_ALREADY_SENT, PARTITION_ARRIVED, JOURNAL_RECORD_CREATED, VETOED_EXPIRED_ENTRY, DISTRIBUTION_FILTER_VETOED_ENTRY, SKIP_PROCESSING, MISSING_RECORDS_IN_RANGE, EVALUATE_PARTITION_FOR_SEND, SEND_RANGE_CALCULATED, EVALUATE_RANGE_FOR_SEND, SEND_CANCELED, NOTIFY_PENDING, REMOVE_PENDING, PENDING_PARTITIONS, CONNECTING_TO_PARTICIPANT;
        }
    }
