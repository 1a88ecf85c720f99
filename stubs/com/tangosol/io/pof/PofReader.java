// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.pof;

import com.tangosol.util.Binary;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface PofReader
    {
    public default <T> T readObject(int iProp) throws IOException
        {
        return null;
        }
    public default int readInt(int iProp) throws IOException
        {
        return 0;
        }
    public default long readLong(int iProp) throws IOException
        {
        return 0L;
        }
    public default boolean readBoolean(int iProp) throws IOException
        {
        return false;
        }
    public default String readString(int iProp) throws IOException
        {
        return null;
        }
    public default Binary readBinary(int iProp) throws IOException
        {
        return null;
        }
    public default byte[] readByteArray(int iProp) throws IOException
        {
        return null;
        }
    public default Collection readCollection(int iProp, Collection coll) throws IOException
        {
        return null;
        }
    public default Map readMap(int iProp, Map map) throws IOException
        {
        return null;
        }
    public default void registerIdentity(Object o) throws IOException
        {
        }
    public default Binary readRemainder() throws IOException
        {
        return null;
        }
    public default PofReader createNestedPofReader(int iProp) throws IOException
        {
        return null;
        }
    public default int getUserTypeId()
        {
        return 0;
        }
    }
