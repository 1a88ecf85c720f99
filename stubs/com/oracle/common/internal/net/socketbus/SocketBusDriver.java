// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.internal.net.socketbus;

import com.oracle.common.io.BufferManager;

import java.nio.ByteBuffer;

/**
 * The socket bus driver; only its default dependencies are used.
 */
public class SocketBusDriver
    {
    /**
     * The driver's default dependencies.
     */
    public static class DefaultDependencies
        {
        /**
         * Heap buffers of the requested size, left to the garbage collector on release.
         */
        public static final BufferManager DEFAULT_BUFFER_MANAGER = new BufferManager()
            {
            @Override
            public ByteBuffer acquire(int cbMin)
                {
                return ByteBuffer.allocate(cbMin);
                }

            @Override
            public void release(ByteBuffer buffer)
                {
                }
            };
        }
    }
