// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io;

import java.io.IOException;

/**
 * Turns objects into bytes and back.
 */
public interface Serializer
    {
    /**
     * Write o to out.
     */
    void serialize(WriteBuffer.BufferOutput out, Object o) throws IOException;

    /**
     * @return the next object read from in
     */
    Object deserialize(ReadBuffer.BufferInput in) throws IOException;
    }
