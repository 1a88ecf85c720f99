// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.io.Serializer;
import com.tangosol.io.internal.DefaultObjectInputFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers for the DataInput/DataOutput serial form: packed integers, tagged objects,
 * ExternalizableLite, collections and maps, Java serialization, and Binary conversion.
 */
public class ExternalizableHelper
    {
    // ----- packed integers ------------------------------------------------

    /**
     * Write n packed: six bits and the sign in the first byte, then seven bits a byte.
     */
    public static void writeInt(DataOutput out, int n) throws IOException
        {
        writeLong(out, n);
        }

    /**
     * @return a packed int written by writeInt
     */
    public static int readInt(DataInput in) throws IOException
        {
        return (int) readLong(in);
        }

    /**
     * Write l packed.
     */
    public static void writeLong(DataOutput out, long l) throws IOException
        {
        int b = 0;
        if (l < 0)
            {
            b = 0x40;
            l = ~l;
            }
        b |= (int) (l & 0x3F);
        l >>>= 6;
        while (l != 0)
            {
            out.writeByte(b | 0x80);
            b = (int) (l & 0x7F);
            l >>>= 7;
            }
        out.writeByte(b);
        }

    /**
     * @return a packed long written by writeLong
     */
    public static long readLong(DataInput in) throws IOException
        {
        int     b     = in.readUnsignedByte();
        boolean fNeg  = (b & 0x40) != 0;
        long    l     = b & 0x3F;
        int     cBits = 6;
        while ((b & 0x80) != 0)
            {
            b = in.readUnsignedByte();
            l |= (long) (b & 0x7F) << cBits;
            cBits += 7;
            }
        return fNeg ? ~l : l;
        }

    // ----- strings and bytes ----------------------------------------------

    /**
     * Write a String that may be null or longer than writeUTF allows.
     */
    public static void writeSafeUTF(DataOutput out, String s) throws IOException
        {
        writeByteArray(out, s == null ? null : s.getBytes(StandardCharsets.UTF_8));
        }

    /**
     * @return a String written by writeSafeUTF
     */
    public static String readSafeUTF(DataInput in) throws IOException
        {
        byte[] ab = readByteArray(in);
        return ab == null ? null : new String(ab, StandardCharsets.UTF_8);
        }

    /**
     * Write a byte array that may be null, length first.
     */
    public static void writeByteArray(DataOutput out, byte[] ab) throws IOException
        {
        writeInt(out, ab == null ? -1 : ab.length);
        if (ab != null)
            {
            out.write(ab);
            }
        }

    /**
     * @return a byte array written by writeByteArray
     */
    public static byte[] readByteArray(DataInput in) throws IOException
        {
        int cb = readInt(in);
        if (cb < 0)
            {
            return null;
            }
        byte[] ab = new byte[cb];
        in.readFully(ab);
        return ab;
        }

    // ----- objects --------------------------------------------------------

    /**
     * Write o with a leading type tag: common JDK values, Binary, byte[], ExternalizableLite,
     * maps and collections (read back as HashMap, HashSet or ArrayList), otherwise Java
     * serialization.
     */
    public static void writeObject(DataOutput out, Object o) throws IOException
        {
        if (o == null)
            {
            out.writeByte(T_NULL);
            }
        else if (o instanceof Integer)
            {
            out.writeByte(T_INT);
            writeInt(out, (Integer) o);
            }
        else if (o instanceof Long)
            {
            out.writeByte(T_LONG);
            writeLong(out, (Long) o);
            }
        else if (o instanceof String)
            {
            out.writeByte(T_STRING);
            writeSafeUTF(out, (String) o);
            }
        else if (o instanceof Boolean)
            {
            out.writeByte(T_BOOLEAN);
            out.writeBoolean((Boolean) o);
            }
        else if (o instanceof Double)
            {
            out.writeByte(T_DOUBLE);
            out.writeDouble((Double) o);
            }
        else if (o instanceof Binary)
            {
            out.writeByte(T_BINARY);
            writeByteArray(out, ((Binary) o).toByteArray());
            }
        else if (o instanceof byte[])
            {
            out.writeByte(T_BYTES);
            writeByteArray(out, (byte[]) o);
            }
        else if (o instanceof ExternalizableLite)
            {
            out.writeByte(T_LITE);
            writeExternalizableLite(out, (ExternalizableLite) o);
            }
        else if (o instanceof Map)
            {
            out.writeByte(T_MAP);
            writeMap(out, (Map) o);
            }
        else if (o instanceof Collection)
            {
            out.writeByte(o instanceof Set ? T_SET : T_LIST);
            writeCollection(out, (Collection) o);
            }
        else
            {
            out.writeByte(T_SERIAL);
            writeSerializable(out, o);
            }
        }

    /**
     * @return an object written by writeObject, classes resolved by the default loader
     */
    public static Object readObject(DataInput in) throws IOException
        {
        return readObject(in, null);
        }

    /**
     * @return an object written by writeObject, classes resolved by loader (null for the default)
     */
    public static Object readObject(DataInput in, ClassLoader loader) throws IOException
        {
        int nType = in.readUnsignedByte();
        switch (nType)
            {
            case T_NULL:
                return null;
            case T_INT:
                return readInt(in);
            case T_LONG:
                return readLong(in);
            case T_STRING:
                return readSafeUTF(in);
            case T_BOOLEAN:
                return in.readBoolean();
            case T_DOUBLE:
                return in.readDouble();
            case T_BINARY:
                return new Binary(readByteArray(in));
            case T_BYTES:
                return readByteArray(in);
            case T_LITE:
                return readExternalizableLite(in, loader);
            case T_MAP:
                {
                Map map = new HashMap();
                readMap(in, map, loader);
                return map;
                }
            case T_SET:
            case T_LIST:
                {
                Collection coll = nType == T_SET ? new HashSet() : new ArrayList();
                readCollection(in, coll, loader);
                return coll;
                }
            case T_SERIAL:
                return readSerializable(in, loader);
            default:
                throw new IOException("unknown object type tag: " + nType);
            }
        }

    /**
     * Write o as its class name followed by its own writeExternal.
     */
    public static void writeExternalizableLite(DataOutput out, ExternalizableLite o) throws IOException
        {
        writeSafeUTF(out, o == null ? null : o.getClass().getName());
        if (o != null)
            {
            o.writeExternal(out);
            }
        }

    /**
     * @return an ExternalizableLite written by writeExternalizableLite
     */
    public static ExternalizableLite readExternalizableLite(DataInput in) throws IOException
        {
        return readExternalizableLite(in, null);
        }

    /**
     * @return an ExternalizableLite written by writeExternalizableLite, its class resolved by
     *         loader (null for the default)
     */
    public static ExternalizableLite readExternalizableLite(DataInput in, ClassLoader loader)
            throws IOException
        {
        String sClass = readSafeUTF(in);
        if (sClass == null)
            {
            return null;
            }
        ExternalizableLite o;
        try
            {
            Class<?>       clz  = Class.forName(sClass, false, ensureLoader(loader));
            Constructor<?> ctor = clz.getDeclaredConstructor();
            ctor.setAccessible(true);
            o = (ExternalizableLite) ctor.newInstance();
            }
        catch (ReflectiveOperationException | RuntimeException e)
            {
            throw new IOException("cannot instantiate " + sClass, e);
            }
        o.readExternal(in);
        return o;
        }

    // ----- collections and maps -------------------------------------------

    /**
     * Write the size of coll, then each element with writeObject.
     */
    public static void writeCollection(DataOutput out, Collection coll) throws IOException
        {
        writeInt(out, coll.size());
        for (Object o : coll)
            {
            writeObject(out, o);
            }
        }

    /**
     * Read the elements written by writeCollection into coll.
     */
    public static void readCollection(DataInput in, Collection coll, ClassLoader loader) throws IOException
        {
        for (int i = 0, c = readInt(in); i < c; i++)
            {
            coll.add(readObject(in, loader));
            }
        }

    /**
     * Write the size of map, then each key and value with writeObject.
     */
    public static void writeMap(DataOutput out, Map map) throws IOException
        {
        writeInt(out, map.size());
        for (Object o : map.entrySet())
            {
            Map.Entry entry = (Map.Entry) o;
            writeObject(out, entry.getKey());
            writeObject(out, entry.getValue());
            }
        }

    /**
     * Read the entries written by writeMap into map.
     */
    public static void readMap(DataInput in, Map map, ClassLoader loader) throws IOException
        {
        for (int i = 0, c = readInt(in); i < c; i++)
            {
            Object oKey = readObject(in, loader);
            map.put(oKey, readObject(in, loader));
            }
        }

    // ----- Java serialization ---------------------------------------------

    /**
     * Write o with Java serialization, length first.
     */
    public static void writeSerializable(DataOutput out, Object o) throws IOException
        {
        if (!(o instanceof Serializable))
            {
            throw new IOException("not serializable: " + o.getClass().getName());
            }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try (ObjectOutputStream streamObj = new ObjectOutputStream(stream))
            {
            streamObj.writeObject(o);
            }
        writeByteArray(out, stream.toByteArray());
        }

    /**
     * @return an object written by writeSerializable, read under the current thread's
     *         DefaultObjectInputFilter if one is installed
     */
    public static Object readSerializable(DataInput in, ClassLoader loader) throws IOException
        {
        byte[] ab = readByteArray(in);
        try (ObjectInputStream stream = newFilteredObjectInputStream(new ByteArrayInputStream(ab),
                loader, DefaultObjectInputFilter.current()))
            {
            return stream.readObject();
            }
        catch (ClassNotFoundException e)
            {
            throw new IOException(e);
            }
        }

    /**
     * @return an ObjectInputStream over in that resolves classes by loader (null for the
     *         default) and applies filter (if not null)
     */
    public static ObjectInputStream newFilteredObjectInputStream(InputStream in, ClassLoader loader,
            ObjectInputFilter filter) throws IOException
        {
        ClassLoader        loaderUse = ensureLoader(loader);
        ObjectInputStream stream    = new ObjectInputStream(in)
            {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException
                {
                try
                    {
                    return Class.forName(desc.getName(), false, loaderUse);
                    }
                catch (ClassNotFoundException e)
                    {
                    return super.resolveClass(desc);
                    }
                }
            };
        if (filter != null)
            {
            stream.setObjectInputFilter(filter);
            }
        return stream;
        }

    // ----- Binary conversion ----------------------------------------------

    /**
     * @return o in the writeObject form
     */
    public static Binary toBinary(Object o)
        {
        BinaryWriteBuffer buf = new BinaryWriteBuffer(64);
        try
            {
            writeObject(buf.getBufferOutput(), o);
            }
        catch (IOException e)
            {
            throw Base.ensureRuntimeException(e);
            }
        return buf.toBinary();
        }

    /**
     * @return o serialized by serializer
     */
    public static Binary toBinary(Object o, Serializer serializer)
        {
        BinaryWriteBuffer buf = new BinaryWriteBuffer(64);
        try
            {
            serializer.serialize(buf.getBufferOutput(), o);
            }
        catch (IOException e)
            {
            throw Base.ensureRuntimeException(e);
            }
        return buf.toBinary();
        }

    /**
     * @return the object held by bin in the writeObject form
     */
    public static Object fromBinary(Binary bin)
        {
        try
            {
            return readObject(bin.getBufferInput());
            }
        catch (IOException e)
            {
            throw Base.ensureRuntimeException(e);
            }
        }

    /**
     * @return the object held by bin, deserialized by serializer
     */
    public static Object fromBinary(Binary bin, Serializer serializer)
        {
        try
            {
            return serializer.deserialize(bin.getBufferInput());
            }
        catch (IOException e)
            {
            throw Base.ensureRuntimeException(e);
            }
        }

    // ----- internal -------------------------------------------------------

    /**
     * @return loader, or the context loader, or this class's loader
     */
    private static ClassLoader ensureLoader(ClassLoader loader)
        {
        if (loader == null)
            {
            loader = Thread.currentThread().getContextClassLoader();
            }
        return loader == null ? ExternalizableHelper.class.getClassLoader() : loader;
        }

    // ----- constants ------------------------------------------------------

    private static final int T_NULL    = 0;
    private static final int T_INT     = 1;
    private static final int T_LONG    = 2;
    private static final int T_STRING  = 3;
    private static final int T_BOOLEAN = 4;
    private static final int T_DOUBLE  = 5;
    private static final int T_BINARY  = 6;
    private static final int T_BYTES   = 7;
    private static final int T_LITE    = 8;
    private static final int T_SERIAL  = 9;
    private static final int T_MAP     = 10;
    private static final int T_SET     = 11;
    private static final int T_LIST    = 12;
    }
