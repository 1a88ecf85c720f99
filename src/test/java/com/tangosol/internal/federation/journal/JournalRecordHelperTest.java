package com.tangosol.internal.federation.journal;

import com.tangosol.internal.federation.service.FederationPofContext;
import com.tangosol.util.Binary;
import com.tangosol.util.BinaryWriteBuffer;
import com.tangosol.util.Converter;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class JournalRecordHelperTest
    {
    /**
     * A record split into segments, each stored as a one-entry record holding a slice (as the
     * interceptor does), is joined back (as the control's replay does) into the same entries.
     */
    @Test
    void splitAndJoin()
        {
        Set<JournalRecordEntry> setEntries = new LinkedHashSet<>();
        for (int i = 0; i < 20; i++)
            {
            setEntries.add(new JournalRecordEntry("test", toBinary("key" + i), toBinary("value" + i), null, null, "A", 0L));
            }
        JournalRecord record = JournalRecordHelper.instantiateJournalRecord(setEntries);
        Binary[]      abin   = toBinary(record).split(64);
        assertTrue(abin.length > 3);

        for (int i = 0; i < abin.length; i++)
            {
            JournalRecordEntry entry   = new JournalRecordEntry("test", toBinary("key0"), abin[i], null, null, "A", 0L);
            JournalRecord      segment = (JournalRecord) FROM_INTERNAL.convert(
                    toBinary(JournalRecordHelper.instantiateJournalRecord(Collections.singleton(entry))));
            abin[i] = segment.getEntrySet().iterator().next().getBinaryValue();
            }

        JournalRecord joined = JournalRecordHelper.fromInternalJournalRecord(Binary.join(abin), FROM_INTERNAL);
        assertEquals(setEntries, joined.getEntrySet());
        assertEquals(record.getCreatedTimestamp(), joined.getCreatedTimestamp());
        assertEquals(toBinary("value19"), joined.getEntrySet().stream()
                .filter(e -> e.getBinaryKey().equals(toBinary("key19"))).findAny().orElseThrow().getBinaryValue());
        }

    static Binary toBinary(Object o)
        {
        try
            {
            BinaryWriteBuffer buf = new BinaryWriteBuffer(64);
            FederationPofContext.INSTANCE.serialize(buf.getBufferOutput(), o);
            return buf.toBinary();
            }
        catch (IOException e)
            {
            throw new UncheckedIOException(e);
            }
        }

    static final Converter FROM_INTERNAL = bin ->
        {
        try
            {
            return FederationPofContext.INSTANCE.deserialize(((Binary) bin).getBufferInput());
            }
        catch (IOException e)
            {
            throw new UncheckedIOException(e);
            }
        };
    }
