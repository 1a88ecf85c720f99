package com.tangosol.internal.net.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A subject proof: a {@link SubjectProofPayload} and the provider's signature over its encoding.
 * <p>
 * Encoding: a version byte (1), the payload's length (4-byte int) and bytes
 * ({@link SubjectProofPayload#toByteArray()}), the signature's length and bytes.
 */
public class SubjectProof
    {
    /**
     * Construct a proof.
     *
     * @param payload      the payload
     * @param abSignature  the signature over {@code payload.toByteArray()}
     */
    public SubjectProof(SubjectProofPayload payload, byte[] abSignature)
        {
        f_payload     = payload;
        f_abSignature = abSignature.clone();
        }

    /**
     * Decode a proof written by {@link #toByteArray()}.
     *
     * @param abProof  the proof bytes
     *
     * @return the proof
     *
     * @throws IllegalArgumentException if the bytes are not a well-formed proof
     */
    public static SubjectProof fromByteArray(byte[] abProof)
        {
        try
            {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(abProof));
            if (in.readByte() != VERSION)
                {
                throw new IOException("unknown version");
                }
            SubjectProofPayload payload     = SubjectProofPayload.fromByteArray(readBytes(in));
            byte[]              abSignature = readBytes(in);
            if (in.available() > 0)
                {
                throw new IOException("trailing bytes");
                }
            return new SubjectProof(payload, abSignature);
            }
        catch (IOException e)
            {
            throw new IllegalArgumentException("malformed subject proof", e);
            }
        }

    /**
     * Return the proof's encoding.
     *
     * @return the proof bytes
     */
    public byte[] toByteArray()
        {
        try
            {
            ByteArrayOutputStream buf       = new ByteArrayOutputStream();
            DataOutputStream      out       = new DataOutputStream(buf);
            byte[]                abPayload = f_payload.toByteArray();
            out.writeByte(VERSION);
            out.writeInt(abPayload.length);
            out.write(abPayload);
            out.writeInt(f_abSignature.length);
            out.write(f_abSignature);
            return buf.toByteArray();
            }
        catch (IOException e)
            {
            throw new UncheckedIOException(e);
            }
        }

    // ----- accessors ------------------------------------------------------

    /**
     * Return the payload.
     *
     * @return the payload
     */
    public SubjectProofPayload getPayload()
        {
        return f_payload;
        }

    /**
     * Return the signature.
     *
     * @return a copy of the signature bytes
     */
    public byte[] getSignature()
        {
        return f_abSignature.clone();
        }

    // ----- helpers --------------------------------------------------------

    /**
     * Read a length-prefixed byte array.
     */
    private static byte[] readBytes(DataInputStream in)
            throws IOException
        {
        int cb = in.readInt();
        if (cb < 0 || cb > in.available())
            {
            throw new IOException("bad length " + cb);
            }
        byte[] ab = new byte[cb];
        in.readFully(ab);
        return ab;
        }

    // ----- constants and data members -------------------------------------

    /**
     * The encoding's version.
     */
    private static final byte VERSION = 1;

    /**
     * The payload.
     */
    private final SubjectProofPayload f_payload;

    /**
     * The signature.
     */
    private final byte[] f_abSignature;
    }
