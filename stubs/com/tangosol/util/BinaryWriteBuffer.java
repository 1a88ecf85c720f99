// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import com.tangosol.io.WrapperBufferOutput;
import com.tangosol.io.WriteBuffer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * A growing WriteBuffer whose contents become a Binary.
 */
public class BinaryWriteBuffer
        implements WriteBuffer
    {
    /**
     * Construct a buffer.
     *
     * @param cbCapacity  the initial capacity; the buffer grows past it
     */
    public BinaryWriteBuffer(int cbCapacity)
        {
        f_stream = new ByteArrayOutputStream(cbCapacity);
        }

    @Override
    public WriteBuffer.BufferOutput getBufferOutput()
        {
        return new WrapperBufferOutput(new DataOutputStream(f_stream));
        }

    @Override
    public Binary toBinary()
        {
        return new Binary(f_stream.toByteArray());
        }

    /**
     * The bytes written.
     */
    private final ByteArrayOutputStream f_stream;
    }
