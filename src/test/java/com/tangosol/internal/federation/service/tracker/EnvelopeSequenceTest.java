/*
 * Checks EnvelopeSequence's ids for partition 3 across first use, a forward and a backward
 * advance, and a clear.
 */
package com.tangosol.internal.federation.service.tracker;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class EnvelopeSequenceTest
    {
    /**
     * The latest committed id only moves forward; a cleared partition starts over.
     */
    @Test
    void sequence()
        {
        EnvelopeSequence sequence = new EnvelopeSequence(null);
        // A partition never set reports -1.
        assertEquals(-1L, sequence.getLatestCommitted(3));

        sequence.setInitialEnvelopeId(3, 9L);
        // The advance to 14 wins and the later 12 is ignored, so the latest committed id stays 14
        // and the initial id stays 9.
        sequence.advanceLatestCommitted(3, 14L);
        sequence.advanceLatestCommitted(3, 12L);
        assertEquals(9L, sequence.getInitialEnvelopeId(3));
        assertEquals(14L, sequence.getLatestCommitted(3));

        // After the clear, both ids read -1 again, as for an unused partition.
        sequence.clearPartition(3);
        assertEquals(-1L, sequence.getLatestCommitted(3));
        assertEquals(-1L, sequence.getInitialEnvelopeId(3));
        }
    }
