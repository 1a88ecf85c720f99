// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.pof;

import com.tangosol.util.Binary;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface PofWriter
    {
    public default void writeObject(int iProp, Object o) throws IOException
        {
        }
    public default void writeInt(int iProp, int n) throws IOException
        {
        }
    public default void writeLong(int iProp, long l) throws IOException
        {
        }
    public default void writeBoolean(int iProp, boolean f) throws IOException
        {
        }
    public default void writeString(int iProp, String s) throws IOException
        {
        }
    public default void writeBinary(int iProp, Binary bin) throws IOException
        {
        }
    public default void writeByteArray(int iProp, byte[] ab) throws IOException
        {
        }
    public default void writeCollection(int iProp, Collection coll) throws IOException
        {
        }
    public default void writeMap(int iProp, Map map) throws IOException
        {
        }
    public default void writeRemainder(Binary binRemainder) throws IOException
        {
        }
    }
