package com.tangosol.internal.federation.conflict;

import com.tangosol.coherence.federation.ChangeRecord;
import com.tangosol.internal.federation.journal.JournalRecordHelper;
import com.tangosol.net.events.federation.FederatedChangeEvent;
import com.tangosol.util.BinaryEntry;

/**
 * The ChangeRecord of a federated change event; the outcome of the interceptors is applied to
 * the changed entry by {@link #finalizeChange()}.
 *
 * @param <K>  the key type
 * @param <V>  the value type
 */
public class FederatedChangeRecord<K, V>
        implements ChangeRecord<K, V>
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Construct a FederatedChangeRecord.
     *
     * @param entryLocal   the local entry
     * @param entryRemote  the entry carrying the change
     * @param type         the event type
     */
    public FederatedChangeRecord(BinaryEntry entryLocal, BinaryEntry entryRemote, FederatedChangeEvent.Type type)
        {
        f_entryLocal  = entryLocal;
        f_entryRemote = entryRemote;
        f_type        = type;
        }

    // ----- ChangeRecord interface -----------------------------------------

    @Override
    public K getKey()
        {
        return (K) f_entryRemote.getKey();
        }

    @Override
    public V getValue()
        {
        return m_fModified ? m_value : isDeleted() ? null : (V) f_entryRemote.getValue();
        }

    @Override
    public boolean isDeleted()
        {
        return m_fModified ? m_value == null
                           : !f_entryRemote.isPresent() || JournalRecordHelper.isMarkedForDelete(f_entryRemote);
        }

    @Override
    public void setValue(V value)
        {
        m_value     = value;
        m_fModified = true;
        }

    @Override
    public void setLocalOnly(boolean fLocalOnly)
        {
        m_fLocalOnly = fLocalOnly;
        }

    @Override
    public void rejectChange()
        {
        m_fRejected = true;
        }

    // ----- FederatedChangeRecord methods ----------------------------------

    /**
     * Apply a modification to the changed entry.
     *
     * @return the entry to go on with, or null if the change was rejected or is local only
     */
    public BinaryEntry finalizeChange()
        {
        if (m_fRejected)
            {
            return null;
            }

        if (m_fModified)
            {
            if (m_value == null)
                {
                f_entryRemote.remove(false);
                }
            else
                {
                f_entryRemote.setValue(m_value);
                }
            }

        return m_fLocalOnly ? null : f_entryRemote;
        }

    /**
     * @return true if the change was rejected
     */
    public boolean isRejected()
        {
        return m_fRejected;
        }

    /**
     * @return true if the change was modified
     */
    public boolean isModified()
        {
        return m_fModified;
        }

    /**
     * @return true if the change is kept local
     */
    public boolean isLocalOnly()
        {
        return m_fLocalOnly;
        }

    /**
     * @return the local entry
     */
    public BinaryEntry getLocalEntry()
        {
        return f_entryLocal;
        }

    @Override
    public String toString()
        {
        return "FederatedChangeRecord{type=" + f_type + ", key=" + f_entryRemote.getBinaryKey() + ", rejected=" + m_fRejected
               + ", modified=" + m_fModified + ", localOnly=" + m_fLocalOnly + '}';
        }

    // ----- data members ---------------------------------------------------

    /**
     * The local entry.
     */
    private final BinaryEntry f_entryLocal;

    /**
     * The entry carrying the change.
     */
    private final BinaryEntry f_entryRemote;

    /**
     * The event type.
     */
    private final FederatedChangeEvent.Type f_type;

    /**
     * The modified value.
     */
    private V m_value;

    /**
     * Whether the change was modified.
     */
    private boolean m_fModified;

    /**
     * Whether the change was rejected.
     */
    private boolean m_fRejected;

    /**
     * Whether the change is kept local.
     */
    private boolean m_fLocalOnly;
    }
