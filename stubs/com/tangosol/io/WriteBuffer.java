// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io;

import com.tangosol.util.Binary;

import java.io.DataOutput;

/**
 * A writable buffer of bytes.
 */
public interface WriteBuffer
    {
    /**
     * @return a DataOutput that appends to this buffer
     */
    WriteBuffer.BufferOutput getBufferOutput();

    /**
     * @return the bytes written so far
     */
    Binary toBinary();

    /**
     * A DataOutput over a buffer.
     */
    interface BufferOutput
            extends DataOutput
        {
        }
    }
