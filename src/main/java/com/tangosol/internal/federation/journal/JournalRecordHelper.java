package com.tangosol.internal.federation.journal;

import com.oracle.common.base.Converter;
import com.tangosol.util.Binary;
import com.tangosol.util.BinaryEntry;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class JournalRecordHelper
    {
    public static JournalRecord fromInternalJournalRecord(Binary binValue, com.tangosol.util.Converter convValueFromInternal)
        {
        return null;
        }
    public static boolean isMarkedForDelete(BinaryEntry binEntry)
        {
        return false;
        }
    public static JournalRecordEntry instantiateJournalRecordEntry(BinaryEntry binEntry)
        {
        return null;
        }
    public static JournalRecord instantiateJournalRecord(Set<JournalRecordEntry> setEntries)
        {
        return null;
        }
    }
