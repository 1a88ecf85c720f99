// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A concurrent map that also offers a reentrant lock per key, independent of the key's mapping.
 *
 * @param <K>  the key type
 * @param <V>  the value type
 */
public class SegmentedConcurrentMap<K, V>
        extends ConcurrentHashMap<K, V>
    {
    /**
     * Construct an empty SegmentedConcurrentMap.
     */
    public SegmentedConcurrentMap()
        {
        }

    /**
     * Lock the key for the calling thread.
     *
     * @param oKey   the key
     * @param cWait  the longest wait in milliseconds; -1 waits forever, 0 does not wait
     *
     * @return true if the lock was taken
     */
    public boolean lock(Object oKey, long cWait)
        {
        ReentrantLock lock = f_mapLock.computeIfAbsent(oKey, k -> new ReentrantLock());
        if (cWait < 0)
            {
            lock.lock();
            return true;
            }
        try
            {
            return lock.tryLock(cWait, TimeUnit.MILLISECONDS);
            }
        catch (InterruptedException e)
            {
            Thread.currentThread().interrupt();
            return false;
            }
        }

    /**
     * Release the calling thread's lock of the key.
     *
     * @param oKey  the key
     *
     * @return true if the thread held the lock
     */
    public boolean unlock(Object oKey)
        {
        ReentrantLock lock = f_mapLock.get(oKey);
        if (lock == null || !lock.isHeldByCurrentThread())
            {
            return false;
            }
        lock.unlock();
        return true;
        }

    // ----- data members ---------------------------------------------------

    /**
     * The lock of each key ever locked.
     */
    private final ConcurrentHashMap<Object, ReentrantLock> f_mapLock = new ConcurrentHashMap<>();
    }
