// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.io;

import java.nio.ByteBuffer;

/**
 * An ordered series of byte buffers holding one message.
 */
public interface BufferSequence
    {
    /**
     * @return the total number of bytes remaining in the buffers
     */
    long getLength();

    /**
     * @return the number of buffers
     */
    int getBufferCount();

    /**
     * @return the buffer at index i; its position and limit frame its bytes
     */
    ByteBuffer getBuffer(int i);

    /**
     * Release the buffers to their manager; the sequence may not be used afterwards.
     */
    void dispose();
    }
