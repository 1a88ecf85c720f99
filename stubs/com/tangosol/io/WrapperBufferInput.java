// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io;

import com.tangosol.util.ExternalizableHelper;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A BufferInput over a DataInput that is an InputStream, adding packed integers.
 */
public class WrapperBufferInput
        extends DataInputStream
        implements ReadBuffer.BufferInput
    {
    /**
     * Wrap the given DataInput.
     *
     * @param in  the input to read from, an InputStream
     */
    public WrapperBufferInput(DataInput in)
        {
        super((InputStream) in);
        }

    /**
     * @return the next packed int
     */
    public int readPackedInt() throws IOException
        {
        return ExternalizableHelper.readInt(this);
        }
    }
