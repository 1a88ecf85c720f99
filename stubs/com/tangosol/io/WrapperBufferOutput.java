// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * A BufferOutput over a DataOutput that is an OutputStream.
 */
public class WrapperBufferOutput
        extends DataOutputStream
        implements WriteBuffer.BufferOutput
    {
    /**
     * Wrap the given DataOutput.
     *
     * @param out  the output to write to, an OutputStream
     */
    public WrapperBufferOutput(DataOutput out)
        {
        super((OutputStream) out);
        }
    }
