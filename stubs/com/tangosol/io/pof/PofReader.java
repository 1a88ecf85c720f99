// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.pof;

import com.tangosol.util.Binary;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * Reads the indexed properties of one user type value. An absent property reads as null,
 * 0 or false.
 */
public interface PofReader
    {
    /**
     * @return the value of property iProp
     */
    <T> T readObject(int iProp) throws IOException;

    /**
     * @return property iProp as an int
     */
    int readInt(int iProp) throws IOException;

    /**
     * @return property iProp as a long
     */
    long readLong(int iProp) throws IOException;

    /**
     * @return property iProp as a boolean
     */
    boolean readBoolean(int iProp) throws IOException;

    /**
     * @return property iProp as a String
     */
    String readString(int iProp) throws IOException;

    /**
     * @return property iProp as a Binary
     */
    Binary readBinary(int iProp) throws IOException;

    /**
     * @return property iProp as a byte array
     */
    byte[] readByteArray(int iProp) throws IOException;

    /**
     * Read collection property iProp into coll.
     *
     * @return coll, or a new collection if coll is null
     */
    Collection readCollection(int iProp, Collection coll) throws IOException;

    /**
     * Read map property iProp into map.
     *
     * @return map, or a new map if map is null
     */
    Map readMap(int iProp, Map map) throws IOException;

    /**
     * Register the object being read, for references back to it.
     */
    void registerIdentity(Object o) throws IOException;

    /**
     * @return the properties not read yet, or null if none
     */
    Binary readRemainder() throws IOException;

    /**
     * @return a reader over the user type value held by property iProp
     */
    PofReader createNestedPofReader(int iProp) throws IOException;

    /**
     * @return the user type id of the value being read, or -1 for a null value
     */
    int getUserTypeId();

    /**
     * @return the context that resolves type ids
     */
    SimplePofContext getPofContext();
    }
