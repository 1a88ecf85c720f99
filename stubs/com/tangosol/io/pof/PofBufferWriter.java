// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.pof;

import com.tangosol.util.Binary;
import com.tangosol.util.ExternalizableHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Writes values in this stand-in's POF form. A value is a packed type tag and a body; a
 * user type's tag is its type id, and its body is a series of properties (packed index, then
 * the property's value bytes, length first) ending with a packed -1.
 */
class PofBufferWriter
        implements PofWriter
    {
    /**
     * Construct a writer of the properties of one user type value.
     */
    PofBufferWriter(SimplePofContext ctx, DataOutput out)
        {
        f_ctx = ctx;
        f_out = out;
        }

    // ----- PofWriter interface --------------------------------------------

    @Override
    public void writeObject(int iProp, Object o) throws IOException
        {
        writeProperty(iProp, o);
        }

    @Override
    public void writeInt(int iProp, int n) throws IOException
        {
        writeProperty(iProp, n);
        }

    @Override
    public void writeLong(int iProp, long l) throws IOException
        {
        writeProperty(iProp, l);
        }

    @Override
    public void writeBoolean(int iProp, boolean f) throws IOException
        {
        writeProperty(iProp, f);
        }

    @Override
    public void writeString(int iProp, String s) throws IOException
        {
        writeProperty(iProp, s);
        }

    @Override
    public void writeBinary(int iProp, Binary bin) throws IOException
        {
        writeProperty(iProp, bin);
        }

    @Override
    public void writeByteArray(int iProp, byte[] ab) throws IOException
        {
        writeProperty(iProp, ab);
        }

    @Override
    public void writeCollection(int iProp, Collection coll) throws IOException
        {
        writeProperty(iProp, coll);
        }

    @Override
    public void writeMap(int iProp, Map map) throws IOException
        {
        writeProperty(iProp, map);
        }

    @Override
    public void writeRemainder(Binary binRemainder) throws IOException
        {
        if (binRemainder != null)
            {
            f_out.write(binRemainder.toByteArray());
            }
        }

    // ----- encoding -------------------------------------------------------

    /**
     * Write property iProp holding o.
     */
    private void writeProperty(int iProp, Object o) throws IOException
        {
        // Property indexes are accepted in any order and never compared with earlier ones, whereas
        // Coherence's POF writer rejects a property index that is not greater than the last one
        // written.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        writeValue(f_ctx, new DataOutputStream(stream), o);
        ExternalizableHelper.writeInt(f_out, iProp);
        ExternalizableHelper.writeByteArray(f_out, stream.toByteArray());
        }

    /**
     * Write o as a tagged value: a built-in type, a registered user type, a collection or map,
     * otherwise a Java-serialized object.
     */
    static void writeValue(SimplePofContext ctx, DataOutput out, Object o) throws IOException
        {
        Class clz = o == null ? null : o instanceof Enum ? ((Enum) o).getDeclaringClass() : o.getClass();
        if (o == null)
            {
            ExternalizableHelper.writeInt(out, T_NULL);
            }
        else if (o instanceof Boolean)
            {
            ExternalizableHelper.writeInt(out, T_BOOLEAN);
            out.writeBoolean((Boolean) o);
            }
        else if (o instanceof Integer)
            {
            ExternalizableHelper.writeInt(out, T_INT);
            ExternalizableHelper.writeInt(out, (Integer) o);
            }
        else if (o instanceof Long)
            {
            ExternalizableHelper.writeInt(out, T_LONG);
            ExternalizableHelper.writeLong(out, (Long) o);
            }
        else if (o instanceof Double)
            {
            ExternalizableHelper.writeInt(out, T_DOUBLE);
            out.writeDouble((Double) o);
            }
        else if (o instanceof String)
            {
            ExternalizableHelper.writeInt(out, T_STRING);
            ExternalizableHelper.writeSafeUTF(out, (String) o);
            }
        else if (o instanceof Binary)
            {
            ExternalizableHelper.writeInt(out, T_BINARY);
            ExternalizableHelper.writeByteArray(out, ((Binary) o).toByteArray());
            }
        else if (o instanceof byte[])
            {
            ExternalizableHelper.writeInt(out, T_BYTES);
            ExternalizableHelper.writeByteArray(out, (byte[]) o);
            }
        else if (ctx.isUserType(clz))
            {
            int nTypeId = ctx.getUserTypeIdentifier(clz);
            ExternalizableHelper.writeInt(out, nTypeId);
            ctx.getPofSerializer(nTypeId).serialize(new PofBufferWriter(ctx, out), o);
            ExternalizableHelper.writeInt(out, -1);
            }
        else if (o instanceof Map)
            {
            ExternalizableHelper.writeInt(out, T_MAP);
            ExternalizableHelper.writeInt(out, ((Map) o).size());
            for (Object oEntry : ((Map) o).entrySet())
                {
                writeValue(ctx, out, ((Map.Entry) oEntry).getKey());
                writeValue(ctx, out, ((Map.Entry) oEntry).getValue());
                }
            }
        else if (o instanceof Collection)
            {
            ExternalizableHelper.writeInt(out, o instanceof Set ? T_SET : T_LIST);
            ExternalizableHelper.writeInt(out, ((Collection) o).size());
            for (Object oElement : (Collection) o)
                {
                writeValue(ctx, out, oElement);
                }
            }
        else if (o instanceof Serializable)
            {
            // A value that is neither a built-in type nor a registered user type, but is
            // Serializable, goes through Java serialization in this stub, whereas Coherence's POF
            // writer rejects an unregistered class.
            ExternalizableHelper.writeInt(out, T_SERIAL);
            ExternalizableHelper.writeSerializable(out, o);
            }
        else
            {
            throw new IOException("unknown user type: " + clz.getName());
            }
        }

    // ----- constants ------------------------------------------------------

    static final int T_NULL    = -1;
    static final int T_BOOLEAN = -2;
    static final int T_INT     = -3;
    static final int T_LONG    = -4;
    static final int T_DOUBLE  = -5;
    static final int T_STRING  = -6;
    static final int T_BINARY  = -7;
    static final int T_BYTES   = -8;
    static final int T_LIST    = -9;
    static final int T_SET     = -10;
    static final int T_MAP     = -11;
    static final int T_SERIAL  = -12;

    // ----- data members ---------------------------------------------------

    /**
     * The context that resolves user types.
     */
    private final SimplePofContext f_ctx;

    /**
     * The stream the properties go to.
     */
    private final DataOutput f_out;
    }
