package com.tangosol.coherence.federation;

/**
 * A change of one entry that a federated change event carries to its interceptors, which may
 * modify it, reject it or keep it local.
 *
 * @param <K>  the key type
 * @param <V>  the value type
 */
public interface ChangeRecord<K, V>
    {
    /**
     * @return the key of the changed entry
     */
    K getKey();

    /**
     * @return the value the change sets, null if it deletes the entry
     */
    V getValue();

    /**
     * @return true if the change deletes the entry
     */
    boolean isDeleted();

    /**
     * Modify the change to set the given value instead (null deletes the entry).
     *
     * @param value  the new value
     */
    void setValue(V value);

    /**
     * @param fLocalOnly  true to keep the change local: it is not replicated
     */
    void setLocalOnly(boolean fLocalOnly);

    /**
     * Reject the change: it is not replicated (nor applied, if it comes from a remote participant).
     */
    void rejectChange();
    }
