// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.pof;

import com.tangosol.util.Binary;
import com.tangosol.util.ExternalizableHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import static com.tangosol.io.pof.PofBufferWriter.T_BINARY;
import static com.tangosol.io.pof.PofBufferWriter.T_BOOLEAN;
import static com.tangosol.io.pof.PofBufferWriter.T_BYTES;
import static com.tangosol.io.pof.PofBufferWriter.T_DOUBLE;
import static com.tangosol.io.pof.PofBufferWriter.T_INT;
import static com.tangosol.io.pof.PofBufferWriter.T_LIST;
import static com.tangosol.io.pof.PofBufferWriter.T_LONG;
import static com.tangosol.io.pof.PofBufferWriter.T_MAP;
import static com.tangosol.io.pof.PofBufferWriter.T_NULL;
import static com.tangosol.io.pof.PofBufferWriter.T_SERIAL;
import static com.tangosol.io.pof.PofBufferWriter.T_SET;
import static com.tangosol.io.pof.PofBufferWriter.T_STRING;

/**
 * Reads values written by PofBufferWriter. A user type value's properties are read up front;
 * each can then be read once, in any order.
 */
class PofBufferReader
        implements PofReader
    {
    /**
     * Construct a reader over the given properties of a value of type nTypeId.
     */
    PofBufferReader(SimplePofContext ctx, int nTypeId, Map<Integer, byte[]> mapProps)
        {
        f_ctx      = ctx;
        f_nTypeId  = nTypeId;
        f_mapProps = mapProps;
        }

    // ----- PofReader interface --------------------------------------------

    @Override
    @SuppressWarnings("unchecked")
    public <T> T readObject(int iProp) throws IOException
        {
        return (T) readProperty(iProp);
        }

    @Override
    public int readInt(int iProp) throws IOException
        {
        Object o = readProperty(iProp);
        return o == null ? 0 : ((Number) o).intValue();
        }

    @Override
    public long readLong(int iProp) throws IOException
        {
        Object o = readProperty(iProp);
        return o == null ? 0L : ((Number) o).longValue();
        }

    @Override
    public boolean readBoolean(int iProp) throws IOException
        {
        Object o = readProperty(iProp);
        return o != null && (Boolean) o;
        }

    @Override
    public String readString(int iProp) throws IOException
        {
        return (String) readProperty(iProp);
        }

    @Override
    public Binary readBinary(int iProp) throws IOException
        {
        return (Binary) readProperty(iProp);
        }

    @Override
    public byte[] readByteArray(int iProp) throws IOException
        {
        return (byte[]) readProperty(iProp);
        }

    @Override
    @SuppressWarnings("unchecked")
    public Collection readCollection(int iProp, Collection coll) throws IOException
        {
        Collection collRead = (Collection) readProperty(iProp);
        if (coll == null)
            {
            return collRead;
            }
        if (collRead != null)
            {
            coll.addAll(collRead);
            }
        return coll;
        }

    @Override
    @SuppressWarnings("unchecked")
    public Map readMap(int iProp, Map map) throws IOException
        {
        Map mapRead = (Map) readProperty(iProp);
        if (map == null)
            {
            return mapRead;
            }
        if (mapRead != null)
            {
            map.putAll(mapRead);
            }
        return map;
        }

    @Override
    public void registerIdentity(Object o)
        {
        // this form writes no references, so there is nothing to resolve
        }

    @Override
    public Binary readRemainder() throws IOException
        {
        if (f_mapProps.isEmpty())
            {
            return null;
            }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream      out    = new DataOutputStream(stream);
        for (Map.Entry<Integer, byte[]> entry : f_mapProps.entrySet())
            {
            ExternalizableHelper.writeInt(out, entry.getKey());
            ExternalizableHelper.writeByteArray(out, entry.getValue());
            }
        f_mapProps.clear();
        return new Binary(stream.toByteArray());
        }

    @Override
    public PofReader createNestedPofReader(int iProp) throws IOException
        {
        byte[] ab = f_mapProps.remove(iProp);
        if (ab == null)
            {
            return new PofBufferReader(f_ctx, T_NULL, new TreeMap<>());
            }
        DataInput in      = new DataInputStream(new ByteArrayInputStream(ab));
        int       nTypeId = ExternalizableHelper.readInt(in);
        return nTypeId >= 0 ? readUserType(f_ctx, nTypeId, in)
                            : new PofBufferReader(f_ctx, nTypeId, new TreeMap<>());
        }

    @Override
    public int getUserTypeId()
        {
        return f_nTypeId;
        }

    @Override
    public SimplePofContext getPofContext()
        {
        return f_ctx;
        }

    // ----- decoding -------------------------------------------------------

    /**
     * @return the value of property iProp, or null if absent; the property counts as read
     */
    private Object readProperty(int iProp) throws IOException
        {
        // Removing the property's bytes makes each property readable once, in any order, with a
        // second read of the same index giving null; Coherence's PofReader is documented to
        // require properties in ascending index order and to throw IllegalStateException when the
        // stream has already advanced past the requested property, so code that reads out of order
        // works with this stub but fails with the real reader.
        byte[] ab = f_mapProps.remove(iProp);
        return ab == null ? null : readValue(f_ctx, new DataInputStream(new ByteArrayInputStream(ab)));
        }

    /**
     * @return a reader over the properties of a user type value whose type id was just read
     */
    static PofBufferReader readUserType(SimplePofContext ctx, int nTypeId, DataInput in) throws IOException
        {
        Map<Integer, byte[]> mapProps = new TreeMap<>();
        for (int iProp = ExternalizableHelper.readInt(in); iProp >= 0; iProp = ExternalizableHelper.readInt(in))
            {
            mapProps.put(iProp, ExternalizableHelper.readByteArray(in));
            }
        return new PofBufferReader(ctx, nTypeId, mapProps);
        }

    /**
     * @return the next tagged value in in
     */
    @SuppressWarnings("unchecked")
    static Object readValue(SimplePofContext ctx, DataInput in) throws IOException
        {
        int nTag = ExternalizableHelper.readInt(in);
        if (nTag >= 0)
            {
            PofSerializer serializer = ctx.getPofSerializer(nTag);
            if (serializer == null)
                {
                throw new IOException("unknown user type id: " + nTag);
                }
            return serializer.deserialize(readUserType(ctx, nTag, in));
            }
        switch (nTag)
            {
            case T_NULL:
                return null;
            case T_BOOLEAN:
                return in.readBoolean();
            case T_INT:
                return ExternalizableHelper.readInt(in);
            case T_LONG:
                return ExternalizableHelper.readLong(in);
            case T_DOUBLE:
                return in.readDouble();
            case T_STRING:
                return ExternalizableHelper.readSafeUTF(in);
            case T_BINARY:
                return new Binary(ExternalizableHelper.readByteArray(in));
            case T_BYTES:
                return ExternalizableHelper.readByteArray(in);
            case T_LIST:
            case T_SET:
                {
                int        c    = ExternalizableHelper.readInt(in);
                Collection coll = nTag == T_SET ? new HashSet<>() : new ArrayList<>(c);
                for (int i = 0; i < c; i++)
                    {
                    coll.add(readValue(ctx, in));
                    }
                return coll;
                }
            case T_MAP:
                {
                Map map = new HashMap<>();
                for (int i = 0, c = ExternalizableHelper.readInt(in); i < c; i++)
                    {
                    Object oKey = readValue(ctx, in);
                    map.put(oKey, readValue(ctx, in));
                    }
                return map;
                }
            case T_SERIAL:
                return ExternalizableHelper.readSerializable(in, null);
            default:
                throw new IOException("unknown POF type tag: " + nTag);
            }
        }

    // ----- data members ---------------------------------------------------

    /**
     * The context that resolves user types.
     */
    private final SimplePofContext f_ctx;

    /**
     * The type id of the value being read.
     */
    private final int f_nTypeId;

    /**
     * The encoded values of the properties not read yet, by index.
     */
    private final Map<Integer, byte[]> f_mapProps;
    }
