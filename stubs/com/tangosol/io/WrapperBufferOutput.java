// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io;

import com.tangosol.util.ExternalizableHelper;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A BufferOutput over any DataOutput, adding packed integers.
 */
public class WrapperBufferOutput
        extends DataOutputStream
        implements WriteBuffer.BufferOutput
    {
    /**
     * Wrap the given DataOutput.
     *
     * @param out  the output to write to
     */
    public WrapperBufferOutput(DataOutput out)
        {
        super(out instanceof OutputStream ? (OutputStream) out : new OutputStream()
            {
            @Override
            public void write(int b) throws IOException
                {
                out.write(b);
                }

            @Override
            public void write(byte[] ab, int of, int cb) throws IOException
                {
                out.write(ab, of, cb);
                }
            });
        }

    /**
     * Write n packed.
     */
    public void writePackedInt(int n) throws IOException
        {
        ExternalizableHelper.writeInt(this, n);
        }

    /**
     * Write l packed.
     */
    public void writePackedLong(long l) throws IOException
        {
        ExternalizableHelper.writeLong(this, l);
        }
    }
