// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.pof;

import com.tangosol.util.Binary;
import com.tangosol.util.BinaryWriteBuffer;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;

/**
 * Serializes any Throwable, with its class, message, cause and stack, through Java
 * serialization held in property 0.
 */
public class ThrowablePofSerializer
        implements PofSerializer
    {
    /**
     * Construct the serializer.
     */
    public ThrowablePofSerializer()
        {
        }

    @Override
    public void serialize(PofWriter out, Object o) throws IOException
        {
        BinaryWriteBuffer buf = new BinaryWriteBuffer(256);
        ExternalizableHelper.writeSerializable(buf.getBufferOutput(), o);
        out.writeBinary(0, buf.toBinary());
        out.writeRemainder(null);
        }

    @Override
    public Object deserialize(PofReader in) throws IOException
        {
        Binary bin = in.readBinary(0);
        in.readRemainder();
        return ExternalizableHelper.readSerializable(bin.getBufferInput(), null);
        }
    }
