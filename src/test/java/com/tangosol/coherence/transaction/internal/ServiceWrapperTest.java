/*
 * Checks that ServiceWrapper, built over a ServiceContext for a partitioned service with the
 * caches "fruit" and "veg", passes reads through to that service and its cluster. It also checks
 * that calls that would change backing-map management or release or destroy a cache fail with
 * UnsupportedOperationException.
 */
package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.component.net.LocalCluster;
import com.tangosol.coherence.component.service.PartitionedCache;
import com.tangosol.io.pof.SimplePofContext;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * {@link ServiceWrapper} over a partitioned service.
 */
public class ServiceWrapperTest
    {
    @Test
    public void shouldPassThroughAndRefuse()
        {
        LocalCluster     cluster = new LocalCluster("W", new Properties());
        PartitionedCache service = new PartitionedCache("WrapperTest", cluster, 7, new SimplePofContext());
        // The LinkedHashSet keeps insertion order, which getCacheNames is expected to keep.
        // Runnable::run makes the executor run each task on the calling thread.
        ServiceWrapper   wrapper = new ServiceWrapper(
                new ServiceContext(service, new LinkedHashSet<>(List.of("fruit", "veg")), Runnable::run));

        assertEquals(List.of("fruit", "veg"), Collections.list(wrapper.getCacheNames()));
        // The cluster comes back wrapped, but its name and local member are those of the
        // underlying cluster.
        assertTrue(wrapper.getCluster() instanceof ClusterWrapper);
        assertEquals("W", wrapper.getCluster().getClusterName());
        assertSame(cluster.getLocalMember(), wrapper.getCluster().getLocalMember());
        // ensureCache hands out the very cache instance that the service holds, not a copy.
        assertSame(service.ensureCache("fruit", null), wrapper.ensureCache("fruit", null));
        assertEquals("WrapperTest", wrapper.getInfo().getServiceName());
        assertEquals(7, wrapper.getPartitionCount());
        assertSame(service, wrapper.getService());

        assertThrows(UnsupportedOperationException.class, wrapper::getBackingMapManager);
        assertThrows(UnsupportedOperationException.class, () -> wrapper.setBackingMapManager(null));
        // Release and destroy are refused even for a cache that the wrapper itself handed out.
        assertThrows(UnsupportedOperationException.class, () -> wrapper.releaseCache(wrapper.ensureCache("fruit", null)));
        assertThrows(UnsupportedOperationException.class, () -> wrapper.destroyCache(wrapper.ensureCache("fruit", null)));
        }
    }
