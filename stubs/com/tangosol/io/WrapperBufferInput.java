// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io;

import com.tangosol.util.ExternalizableHelper;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A BufferInput over any DataInput, adding packed integers.
 */
public class WrapperBufferInput
        extends DataInputStream
        implements ReadBuffer.BufferInput
    {
    /**
     * Wrap the given DataInput.
     *
     * @param in  the input to read from
     */
    public WrapperBufferInput(DataInput in)
        {
        super(toInputStream(in));
        }

    /**
     * @return the next packed int
     */
    public int readPackedInt() throws IOException
        {
        return ExternalizableHelper.readInt(this);
        }

    /**
     * @return the next packed long
     */
    public long readPackedLong() throws IOException
        {
        return ExternalizableHelper.readLong(this);
        }

    /**
     * @return the DataInput as an InputStream
     */
    static InputStream toInputStream(DataInput in)
        {
        return in instanceof InputStream ? (InputStream) in : new InputStream()
            {
            @Override
            public int read() throws IOException
                {
                try
                    {
                    return in.readUnsignedByte();
                    }
                catch (EOFException e)
                    {
                    return -1;
                    }
                }
            };
        }
    }
