/*
 * PartitionAwareLong pairs a partition id with a long value. Equality needs both parts equal, and
 * the natural order sorts by partition first and then by the long, so (2,1) comes after (1,9).
 */
package com.tangosol.internal.federation.journal;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.*;

class PartitionAwareLongTest
    {
    @Test
    void partitionAndOrder()
        {
        PartitionAwareLong key = new PartitionAwareLong(7, 42L);

        assertEquals(7, key.getPartitionId());
        assertEquals(42L, key.getLong());
        assertEquals(key, new PartitionAwareLong(7, 42L));
        assertNotEquals(key, new PartitionAwareLong(8, 42L));

        TreeSet<PartitionAwareLong> set = new TreeSet<>(List.of(new PartitionAwareLong(2, 1L),
                new PartitionAwareLong(1, 9L), new PartitionAwareLong(1, 3L)));
        assertEquals(List.of(new PartitionAwareLong(1, 3L), new PartitionAwareLong(1, 9L), new PartitionAwareLong(2, 1L)),
                     List.copyOf(set));
        }
    }
