// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io;

import java.io.DataInput;

/**
 * A readable buffer of bytes.
 */
public interface ReadBuffer
    {
    /**
     * A DataInput over a buffer.
     */
    interface BufferInput
            extends DataInput
        {
        }
    }
