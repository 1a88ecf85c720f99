// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.pof;

import com.tangosol.util.Binary;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * Writes the indexed properties of one user type value.
 */
public interface PofWriter
    {
    /**
     * Write o, of any supported or registered type, as property iProp.
     */
    void writeObject(int iProp, Object o) throws IOException;

    /**
     * Write an int property.
     */
    void writeInt(int iProp, int n) throws IOException;

    /**
     * Write a long property.
     */
    void writeLong(int iProp, long l) throws IOException;

    /**
     * Write a boolean property.
     */
    void writeBoolean(int iProp, boolean f) throws IOException;

    /**
     * Write a String property.
     */
    void writeString(int iProp, String s) throws IOException;

    /**
     * Write a Binary property.
     */
    void writeBinary(int iProp, Binary bin) throws IOException;

    /**
     * Write a byte array property.
     */
    void writeByteArray(int iProp, byte[] ab) throws IOException;

    /**
     * Write a collection property.
     */
    void writeCollection(int iProp, Collection coll) throws IOException;

    /**
     * Write a map property.
     */
    void writeMap(int iProp, Map map) throws IOException;

    /**
     * Write the properties returned by PofReader.readRemainder, if not null.
     */
    void writeRemainder(Binary binRemainder) throws IOException;
    }
