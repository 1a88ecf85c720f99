/*
 * Removes an envelope entry and, through JournalRecordHelper, the journal entries its value keys,
 * returning Boolean.TRUE when the envelope existed and Boolean.FALSE otherwise.
 */
package com.tangosol.internal.federation.journal;

import com.tangosol.io.pof.PortableObject;
import com.tangosol.util.BinaryEntry;
import com.tangosol.util.InvocableMap;

/**
 * Removes an envelope and the journal record (all its segments) it points at.
 */
public class EnvelopeRemoveProcessor
        implements InvocableMap.EntryProcessor, PortableObject
    {
    // ----- EntryProcessor interface ---------------------------------------

    @Override
    public Object process(InvocableMap.Entry entry)
        {
        BinaryEntry binEntry = (BinaryEntry) entry;

        if (binEntry.isPresent())
            {
            // The envelope's value is the journal record's key, so the record is removed while
            // that value is still readable; a segmented key removes every segment.
            JournalRecordHelper.removeJournalRecord(binEntry.getContext(), binEntry.getBinaryValue());
            // Removed as a synthetic change.
            binEntry.remove(true);
            return Boolean.TRUE;
            }
        // An absent envelope leaves the journal untouched.
        return Boolean.FALSE;
        }

    // ----- constants ------------------------------------------------------

    /**
     * The shared instance.
     */
    public static final EnvelopeRemoveProcessor INSTANCE = new EnvelopeRemoveProcessor();
    }
