// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WrapperBufferInput;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * An immutable sequence of bytes, compared by value.
 */
public class Binary
        implements Serializable
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Construct an empty Binary.
     */
    public Binary()
        {
        this(new byte[0]);
        }

    /**
     * Construct a Binary holding a copy of the given bytes.
     *
     * @param ab  the bytes
     */
    public Binary(byte[] ab)
        {
        this(ab, 0, ab.length);
        }

    /**
     * Construct a Binary holding a copy of a range of the given bytes.
     *
     * @param ab  the bytes
     * @param of  the offset of the range
     * @param cb  the length of the range
     */
    private Binary(byte[] ab, int of, int cb)
        {
        f_ab = Arrays.copyOfRange(ab, of, of + cb);
        }

    // ----- Binary methods -------------------------------------------------

    /**
     * @return the number of bytes
     */
    public int length()
        {
        return f_ab.length;
        }

    /**
     * @return a copy of the bytes
     */
    public byte[] toByteArray()
        {
        return f_ab.clone();
        }

    /**
     * @return a new input positioned at the first byte
     */
    public ReadBuffer.BufferInput getBufferInput()
        {
        return new WrapperBufferInput(new DataInputStream(new ByteArrayInputStream(f_ab)));
        }

    /**
     * Split this Binary into pieces of at most cbMax bytes each.
     *
     * @param cbMax  the largest piece
     *
     * @return the pieces in order; one piece for an empty Binary
     */
    public Binary[] split(int cbMax)
        {
        int      cb    = f_ab.length;
        int      c     = Math.max(1, (cb + cbMax - 1) / cbMax);
        Binary[] abin  = new Binary[c];
        for (int i = 0; i < c; i++)
            {
            int of = i * cbMax;
            abin[i] = new Binary(f_ab, of, Math.min(cbMax, cb - of));
            }
        return abin;
        }

    /**
     * Join the given pieces into one Binary.
     *
     * @param abin  the pieces in order
     *
     * @return the joined Binary
     */
    public static Binary join(Binary[] abin)
        {
        int cb = 0;
        for (Binary bin : abin)
            {
            cb += bin.length();
            }
        byte[] ab = new byte[cb];
        int    of = 0;
        for (Binary bin : abin)
            {
            System.arraycopy(bin.f_ab, 0, ab, of, bin.f_ab.length);
            of += bin.f_ab.length;
            }
        return new Binary(ab);
        }

    // ----- Object methods -------------------------------------------------

    @Override
    public boolean equals(Object o)
        {
        return o instanceof Binary && Arrays.equals(f_ab, ((Binary) o).f_ab);
        }

    @Override
    public int hashCode()
        {
        return Arrays.hashCode(f_ab);
        }

    @Override
    public String toString()
        {
        return "Binary(length=" + f_ab.length + ")";
        }

    // ----- data members ---------------------------------------------------

    /**
     * The bytes.
     */
    private final byte[] f_ab;
    }
