// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.pof;

import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * Serializes a PortableObject through its own readExternal and writeExternal.
 */
public class PortableObjectSerializer
        implements PofSerializer
    {
    /**
     * Construct a serializer for the class registered as nTypeId.
     *
     * @param nTypeId  the type id
     */
    public PortableObjectSerializer(int nTypeId)
        {
        f_nTypeId = nTypeId;
        }

    @Override
    public void serialize(PofWriter out, Object o) throws IOException
        {
        ((PortableObject) o).writeExternal(out);
        out.writeRemainder(null);
        }

    @Override
    public Object deserialize(PofReader in) throws IOException
        {
        Class clz = in.getPofContext().getClass(f_nTypeId);
        if (clz == null)
            {
            throw new IOException("unknown user type id: " + f_nTypeId);
            }
        PortableObject o;
        try
            {
            Constructor ctor = clz.getDeclaredConstructor();
            ctor.setAccessible(true);
            o = (PortableObject) ctor.newInstance();
            }
        catch (ReflectiveOperationException | RuntimeException e)
            {
            throw new IOException("cannot instantiate " + clz.getName(), e);
            }
        in.registerIdentity(o);
        o.readExternal(in);
        in.readRemainder();
        return o;
        }

    /**
     * The type id of the serialized class.
     */
    private final int f_nTypeId;
    }
