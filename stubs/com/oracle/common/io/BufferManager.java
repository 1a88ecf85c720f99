// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.io;

import java.nio.ByteBuffer;

/**
 * Hands out byte buffers and takes them back.
 */
public interface BufferManager
    {
    /**
     * @return a buffer with at least cbMin bytes remaining
     */
    ByteBuffer acquire(int cbMin);

    /**
     * Return a buffer obtained from acquire.
     */
    void release(ByteBuffer buffer);
    }
