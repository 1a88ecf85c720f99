// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.pof;

import java.io.IOException;

/**
 * Serializes an enum constant by name.
 */
public class EnumPofSerializer
        implements PofSerializer
    {
    /**
     * Construct the serializer.
     */
    public EnumPofSerializer()
        {
        }

    @Override
    public void serialize(PofWriter out, Object o) throws IOException
        {
        out.writeString(0, ((Enum) o).name());
        out.writeRemainder(null);
        }

    @Override
    @SuppressWarnings("unchecked")
    public Object deserialize(PofReader in) throws IOException
        {
        Class  clz   = in.getPofContext().getClass(in.getUserTypeId());
        String sName = in.readString(0);
        in.readRemainder();
        try
            {
            return Enum.valueOf(clz, sName);
            }
        catch (RuntimeException e)
            {
            throw new IOException("no constant " + sName + " in " + clz, e);
            }
        }
    }
