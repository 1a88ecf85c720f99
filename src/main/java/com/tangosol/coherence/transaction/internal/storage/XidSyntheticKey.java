package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.coherence.transaction.TransactionId;

import java.io.Serializable;
import java.util.Objects;

/**
 * The key of one version of a row in the values and versions tables: the row's
 * {@link SyntheticKey} and the transaction that wrote that version.
 */
public class XidSyntheticKey
        implements Serializable
    {
    /**
     * Construct an XidSyntheticKey.
     *
     * @param key  the row's synthetic key
     * @param xid  the transaction that wrote this version
     */
    public XidSyntheticKey(SyntheticKey key, TransactionId xid)
        {
        f_key = key;
        f_xid = xid;
        }

    /**
     * Return the transaction that wrote this version.
     *
     * @return the xid, or null
     */
    public TransactionId getXid()
        {
        return f_xid;
        }

    /**
     * Return the row's natural key.
     *
     * @return the natural key
     */
    public Object getKey()
        {
        return f_key.getKey();
        }

    /**
     * Return the row's synthetic key.
     *
     * @return the synthetic key
     */
    public SyntheticKey getSyntheticKey()
        {
        return f_key;
        }

    // ----- Object methods -------------------------------------------------

    @Override
    public boolean equals(Object o)
        {
        return o instanceof XidSyntheticKey && ((XidSyntheticKey) o).f_key.equals(f_key)
               && Objects.equals(((XidSyntheticKey) o).f_xid, f_xid);
        }

    @Override
    public int hashCode()
        {
        return 31 * f_key.hashCode() + Objects.hashCode(f_xid);
        }

    @Override
    public String toString()
        {
        return f_key + "@" + (f_xid == null ? "-" : f_xid.getId());
        }

    // ----- data members ---------------------------------------------------

    /**
     * The row's synthetic key.
     */
    private final SyntheticKey f_key;

    /**
     * The transaction that wrote this version.
     */
    private final TransactionId f_xid;
    }
