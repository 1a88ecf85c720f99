/*
 * Checks how one participant's progress on one partition moves as envelopes are processed, sent,
 * acknowledged and skipped. The status under test overrides participant lookup so that two
 * participants exist.
 */
package com.tangosol.internal.federation.service.tracker;

import com.tangosol.internal.federation.journal.PartitionAwareLong;

import org.junit.jupiter.api.Test;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class JournalReplicationStatusTest
    {
    /**
     * Participants A (id 0, local) and B (id 1).
     */
    final JournalReplicationStatus f_status = new JournalReplicationStatus(null)
        {
        @Override
        protected int getParticipantId(String sParticipant)
            {
            // Any name other than "A" maps to id 1, so "B" is the remote participant whose
            // progress is tracked.
            return sParticipant.equals("A") ? 0 : 1;
            }

        @Override
        protected int getParticipantCount()
            {
            return 2;
            }
        };

    @Test
    void acknowledgement()
        {
        f_status.initializePartitionTracker(5, 0L);
        // Right after initialization with 0, last processed starts one below the initial
        // acknowledged value.
        assertEquals(-1L, f_status.getLastProcessed("B", 5));
        assertEquals(0L, f_status.getLastAck("B", 5));

        f_status.advanceLastProcessed("B", 5, 4L);
        f_status.advanceLastSent("B", 5, 3L);
        // Processed up to 4 and sent up to 3 with nothing acknowledged leaves acks pending for id
        // 1 only.
        assertTrue(f_status.hasPendingAcks(1));
        assertFalse(f_status.hasPendingAcks(0));

        f_status.ack("B", new PartitionAwareLong(5, 3L));
        assertEquals(3L, f_status.getLastAck("B", 5));
        assertFalse(f_status.hasPendingAcks(1));

        // envelopes B needs nothing of count as acknowledged once those before them are
        f_status.recordSkipped("B", 5, 5L, 6L);
        f_status.advanceLastSent("B", 5, 4L);
        f_status.ack("B", new PartitionAwareLong(5, 4L));
        // Envelopes 5 and 6 were recorded as skipped, so acknowledging 4 moves both last ack and
        // last processed past them to 6.
        assertEquals(6L, f_status.getLastAck("B", 5));
        assertEquals(6L, f_status.getLastProcessed("B", 5));
        assertEquals(7L, f_status.getNextEnvelopeId(Set.of("B"), 5, 2L));
        }
    }
