// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import com.tangosol.net.BackingMapContext;
import com.tangosol.net.BackingMapManagerContext;

/**
 * An entry that also exposes its serialized key and value and its storage context.
 *
 * @param <K>  the key type
 * @param <V>  the value type
 */
public interface BinaryEntry<K, V>
        extends InvocableMap.Entry<K, V>
    {
    /**
     * Return the serialized key.
     *
     * @return the binary key
     */
    Binary getBinaryKey();

    /**
     * Return the serialized value, or null if absent.
     *
     * @return the binary value
     */
    Binary getBinaryValue();

    /**
     * Return the context of the backing map manager.
     *
     * @return the context
     */
    BackingMapManagerContext getContext();

    /**
     * Return the context of the backing map of this entry.
     *
     * @return the backing map context
     */
    BackingMapContext getBackingMapContext();

    /**
     * Return the expiry in milliseconds; 0 is the cache default and -1 never expires.
     *
     * @return the expiry
     */
    long getExpiry();

    /**
     * Set the expiry in milliseconds.
     *
     * @param cMillis  the expiry
     */
    void expire(long cMillis);

    /**
     * Return true if the value was loaded or is known.
     *
     * @return true if loaded
     */
    boolean isValueLoaded();

    /**
     * Return true if the change to this entry is synthetic (not made by a client).
     *
     * @return true if synthetic
     */
    boolean isSynthetic();

    /**
     * Remove the entry.
     *
     * @param fSynthetic  true if the removal is synthetic
     */
    void remove(boolean fSynthetic);

    /**
     * Replace the value with a serialized one.
     *
     * @param binValue  the binary value
     */
    void updateBinaryValue(Binary binValue);
    }
