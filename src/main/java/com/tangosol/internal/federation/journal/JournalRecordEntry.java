package com.tangosol.internal.federation.journal;

import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.net.BackingMapContext;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.util.Binary;
import com.tangosol.util.BinaryEntry;

import java.io.IOException;
import java.util.Objects;

/**
 * One change of a journal record: the cache, the key and value in internal form, the old value,
 * the participant the change originated at and its expiry. Read through the BinaryEntry interface
 * against the context of the member holding it.
 */
public class JournalRecordEntry
        implements BinaryEntry, PortableObject
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Default constructor for serialization.
     */
    public JournalRecordEntry()
        {
        }

    /**
     * Construct a JournalRecordEntry.
     *
     * @param sCacheName          the source cache name
     * @param binKey              the key
     * @param binValue            the value, null for a removal
     * @param binOldValue         the old value, may be null
     * @param ctx                 the context of this member
     * @param sSourceParticipant  the participant the change originated at
     * @param cExpiry             the expiry in milliseconds (0 default, -1 never)
     */
    public JournalRecordEntry(String sCacheName, Binary binKey, Binary binValue, Binary binOldValue,
                              BackingMapManagerContext ctx, String sSourceParticipant, long cExpiry)
        {
        m_sCacheName         = sCacheName;
        m_binKey             = binKey;
        m_binValue           = binValue;
        m_binOldValue        = binOldValue;
        m_ctx                = ctx;
        m_sSourceParticipant = sSourceParticipant;
        m_cExpiry            = cExpiry;
        }

    // ----- accessors ------------------------------------------------------

    /**
     * @return the cache the change is applied to at the destination
     */
    public String getDestCacheName()
        {
        return m_sDestCacheName == null ? m_sCacheName : m_sDestCacheName;
        }

    /**
     * @param sCacheName  the cache the change is applied to at the destination
     */
    public void setDestCacheName(String sCacheName)
        {
        m_sDestCacheName = sCacheName;
        }

    /**
     * @return the cache the change was made in
     */
    public String getSourceCacheName()
        {
        return m_sCacheName;
        }

    /**
     * @return the participant the change originated at
     */
    public String getSourceParticipant()
        {
        return m_sSourceParticipant;
        }

    /**
     * @param ctx  the context of the member now holding this entry
     */
    public void setContext(BackingMapManagerContext ctx)
        {
        m_ctx = ctx;
        }

    /**
     * @param fSend  whether the old value travels with this entry
     *
     * @return this entry
     */
    public JournalRecordEntry setSendOldValue(boolean fSend)
        {
        m_fSendOldValue = fSend;
        return this;
        }

    // ----- BinaryEntry interface ------------------------------------------

    @Override
    public Object getKey()
        {
        return m_ctx.getKeyFromInternalConverter().convert(m_binKey);
        }

    @Override
    public Object getValue()
        {
        return m_binValue == null ? null : m_ctx.getValueFromInternalConverter().convert(m_binValue);
        }

    @Override
    public Object setValue(Object oValue)
        {
        Object oOld = getValue();

        m_binValue = oValue == null ? null : (Binary) m_ctx.getValueToInternalConverter().convert(oValue);
        return oOld;
        }

    @Override
    public Binary getBinaryKey()
        {
        return m_binKey;
        }

    @Override
    public Binary getBinaryValue()
        {
        return m_binValue;
        }

    @Override
    public BackingMapManagerContext getContext()
        {
        return m_ctx;
        }

    @Override
    public BackingMapContext getBackingMapContext()
        {
        return m_ctx.getBackingMapContext(m_sCacheName);
        }

    @Override
    public long getExpiry()
        {
        return m_cExpiry;
        }

    @Override
    public void expire(long cMillis)
        {
        m_cExpiry = cMillis;
        }

    @Override
    public boolean isValueLoaded()
        {
        return false;
        }

    @Override
    public boolean isSynthetic()
        {
        return false;
        }

    @Override
    public boolean isPresent()
        {
        return m_binValue != null;
        }

    @Override
    public void remove(boolean fSynthetic)
        {
        m_binValue = null;
        }

    @Override
    public void updateBinaryValue(Binary binValue)
        {
        m_binValue = binValue;
        }

    // ----- PortableObject interface ---------------------------------------

    @Override
    public void readExternal(PofReader in) throws IOException
        {
        m_sCacheName         = in.readString(0);
        m_sDestCacheName     = in.readString(1);
        m_binKey             = in.readBinary(2);
        m_binValue           = in.readBinary(3);
        m_binOldValue        = in.readBinary(4);
        m_sSourceParticipant = in.readString(5);
        m_cExpiry            = in.readLong(6);
        m_fSendOldValue      = m_binOldValue != null;
        }

    @Override
    public void writeExternal(PofWriter out) throws IOException
        {
        out.writeString(0, m_sCacheName);
        out.writeString(1, m_sDestCacheName);
        out.writeBinary(2, m_binKey);
        out.writeBinary(3, m_binValue);
        out.writeBinary(4, m_fSendOldValue ? m_binOldValue : null);
        out.writeString(5, m_sSourceParticipant);
        out.writeLong(6, m_cExpiry);
        }

    // ----- Object methods -------------------------------------------------

    @Override
    public boolean equals(Object o)
        {
        return o instanceof JournalRecordEntry
               && Objects.equals(m_sCacheName, ((JournalRecordEntry) o).m_sCacheName)
               && Objects.equals(m_binKey, ((JournalRecordEntry) o).m_binKey);
        }

    @Override
    public int hashCode()
        {
        return Objects.hash(m_sCacheName, m_binKey);
        }

    @Override
    public String toString()
        {
        return "JournalRecordEntry{cache=" + m_sCacheName + ", destCache=" + getDestCacheName()
               + ", key=" + m_binKey + ", value=" + m_binValue + ", oldValue=" + m_binOldValue
               + ", source=" + m_sSourceParticipant + ", expiry=" + m_cExpiry + '}';
        }

    // ----- data members ---------------------------------------------------

    /**
     * The source cache name.
     */
    private String m_sCacheName;

    /**
     * The destination cache name, null for the source cache name.
     */
    private String m_sDestCacheName;

    /**
     * The key.
     */
    private Binary m_binKey;

    /**
     * The value, null for a removal.
     */
    private Binary m_binValue;

    /**
     * The old value.
     */
    private Binary m_binOldValue;

    /**
     * The participant the change originated at.
     */
    private String m_sSourceParticipant;

    /**
     * The expiry in milliseconds.
     */
    private long m_cExpiry;

    /**
     * Whether the old value is sent.
     */
    private boolean m_fSendOldValue = true;

    /**
     * The context of the member holding this entry.
     */
    private transient BackingMapManagerContext m_ctx;
    }
