// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import com.tangosol.io.ExternalizableLite;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class ExternalizableHelper
    {
    public static ExternalizableLite readExternalizableLite(DataInput in) throws IOException
        {
        return null;
        }
    public static ExternalizableLite readExternalizableLite(DataInput in, ClassLoader loader) throws IOException
        {
        return null;
        }
    public static void writeExternalizableLite(DataOutput out, ExternalizableLite o) throws IOException
        {
        }
    public static Object readObject(DataInput in) throws IOException
        {
        return null;
        }
    public static void writeObject(DataOutput out, Object o) throws IOException
        {
        }
    public static void readCollection(DataInput in, Collection coll, ClassLoader loader) throws IOException
        {
        }
    public static void writeCollection(DataOutput out, Collection coll) throws IOException
        {
        }
    public static void readMap(DataInput in, Map map, ClassLoader loader) throws IOException
        {
        }
    public static void writeMap(DataOutput out, Map map) throws IOException
        {
        }
    public static long readLong(DataInput in) throws IOException
        {
        return 0L;
        }
    public static void writeLong(DataOutput out, long l) throws IOException
        {
        }
    public static Object readSerializable(DataInput in, ClassLoader loader) throws IOException
        {
        return null;
        }
    public static void writeSerializable(DataOutput out, Object o) throws IOException
        {
        }
    public static ObjectInputStream newFilteredObjectInputStream(InputStream in, ClassLoader loader, ObjectInputFilter filter) throws IOException
        {
        return null;
        }
    }
