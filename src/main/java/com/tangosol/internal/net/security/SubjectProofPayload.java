package com.tangosol.internal.net.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * What a subject proof states: its scope (service and cache), the subject's principal names, the
 * sender, and the validity window.
 */
public class SubjectProofPayload
    {
    /**
     * Construct a payload.
     *
     * @param sServiceName      the service the proof is scoped to
     * @param sCacheName        the cache the proof is scoped to
     * @param setPrincipals     the names of the subject's principals
     * @param sSender           the sender of the proof
     * @param lIssuedAtMillis   the issue time
     * @param lExpiresAtMillis  the expiry time
     */
    public SubjectProofPayload(String sServiceName, String sCacheName, Set<String> setPrincipals, String sSender,
            long lIssuedAtMillis, long lExpiresAtMillis)
        {
        f_sServiceName     = sServiceName;
        f_sCacheName       = sCacheName;
        f_setPrincipals    = Collections.unmodifiableSortedSet(new TreeSet<>(setPrincipals));
        f_sSender          = sSender;
        f_lIssuedAtMillis  = lIssuedAtMillis;
        f_lExpiresAtMillis = lExpiresAtMillis;
        }

    // ----- accessors ------------------------------------------------------

    /**
     * Return the sender of the proof.
     *
     * @return the sender
     */
    public String getSender()
        {
        return f_sSender;
        }

    /**
     * Return the issue time.
     *
     * @return the issue time in milliseconds
     */
    public long getIssuedAtMillis()
        {
        return f_lIssuedAtMillis;
        }

    /**
     * Return the expiry time.
     *
     * @return the expiry time in milliseconds
     */
    public long getExpiresAtMillis()
        {
        return f_lExpiresAtMillis;
        }

    // ----- matching -------------------------------------------------------

    /**
     * Compare this payload's scope with the expected one.
     *
     * @param expected  the expected payload
     *
     * @return "" if the scopes agree, else the part that differs ("service" or "cache")
     */
    public String scopeMismatch(SubjectProofPayload expected)
        {
        return !f_sServiceName.equals(expected.f_sServiceName) ? "service"
                : !f_sCacheName.equals(expected.f_sCacheName) ? "cache" : "";
        }

    /**
     * Return {@code true} if this payload names the same principals as the expected one.
     *
     * @param expected  the expected payload
     *
     * @return {@code true} if the principal names are equal
     */
    public boolean matchesPrincipals(SubjectProofPayload expected)
        {
        return f_setPrincipals.equals(expected.f_setPrincipals);
        }

    // ----- serialization --------------------------------------------------

    /**
     * Return the payload's encoding: service, cache, the principal count and names (sorted), sender
     * (each string as modified UTF-8), issue and expiry time (8-byte longs).
     *
     * @return the encoded payload, the bytes a provider signs
     */
    public byte[] toByteArray()
        {
        try
            {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream      out = new DataOutputStream(buf);
            out.writeUTF(f_sServiceName);
            out.writeUTF(f_sCacheName);
            out.writeInt(f_setPrincipals.size());
            for (String sPrincipal : f_setPrincipals)
                {
                out.writeUTF(sPrincipal);
                }
            out.writeUTF(f_sSender);
            out.writeLong(f_lIssuedAtMillis);
            out.writeLong(f_lExpiresAtMillis);
            return buf.toByteArray();
            }
        catch (IOException e)
            {
            throw new UncheckedIOException(e);
            }
        }

    /**
     * Decode a payload written by {@link #toByteArray()}.
     *
     * @param ab  the encoded payload
     *
     * @return the payload
     *
     * @throws IOException if the bytes are not a whole payload
     */
    static SubjectProofPayload fromByteArray(byte[] ab)
            throws IOException
        {
        DataInputStream in           = new DataInputStream(new ByteArrayInputStream(ab));
        String          sServiceName = in.readUTF();
        String          sCacheName   = in.readUTF();
        Set<String>     setPrincipal = new TreeSet<>();
        for (int i = 0, c = in.readInt(); i < c; i++)
            {
            setPrincipal.add(in.readUTF());
            }
        SubjectProofPayload payload = new SubjectProofPayload(sServiceName, sCacheName, setPrincipal,
                in.readUTF(), in.readLong(), in.readLong());
        if (in.available() > 0)
            {
            throw new IOException("trailing bytes");
            }
        return payload;
        }

    @Override
    public String toString()
        {
        return "SubjectProofPayload{service=" + f_sServiceName + ", cache=" + f_sCacheName + ", principals="
                + f_setPrincipals + ", sender=" + f_sSender + ", issued=" + f_lIssuedAtMillis + ", expires="
                + f_lExpiresAtMillis + '}';
        }

    // ----- data members ---------------------------------------------------

    /**
     * The service of the scope.
     */
    private final String f_sServiceName;

    /**
     * The cache of the scope.
     */
    private final String f_sCacheName;

    /**
     * The principal names, sorted.
     */
    private final SortedSet<String> f_setPrincipals;

    /**
     * The sender.
     */
    private final String f_sSender;

    /**
     * The issue time.
     */
    private final long f_lIssuedAtMillis;

    /**
     * The expiry time.
     */
    private final long f_lExpiresAtMillis;
    }
