// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.tangosol.util.Base;

import java.time.LocalTime;

/**
 * Logging and the cluster of the calling thread.
 */
public class CacheFactory
        extends Base
    {
    /**
     * Log a message to standard error if its level is enabled.
     *
     * @param sMsg    the message
     * @param nLevel  the level (1 error ... 9 finest)
     */
    public static void log(String sMsg, int nLevel)
        {
        if (isLogEnabled(nLevel))
            {
            Cluster cluster = s_tlCluster.get();
            System.err.println(LocalTime.now() + " <" + nLevel + "> (" + Thread.currentThread().getName() + ") "
                               + (cluster == null ? "" : cluster.getClusterName() + ": ") + sMsg);
            }
        }

    /**
     * Log a message at the info level.
     *
     * @param sMsg  the message
     */
    public static void log(String sMsg)
        {
        log(sMsg, LOG_INFO);
        }

    /**
     * Log an exception with its stack trace at the error level.
     *
     * @param e  the exception
     */
    public static void log(Throwable e)
        {
        log(printStackTrace(e), LOG_ERR);
        }

    /**
     * @param nLevel  a level
     *
     * @return true if messages of that level are logged (system property log.level, default 3)
     */
    public static boolean isLogEnabled(int nLevel)
        {
        return nLevel <= LOG_LEVEL;
        }

    /**
     * @return the cluster of the calling thread (inherited by the threads it starts), else the last one set
     */
    public static Cluster getCluster()
        {
        Cluster cluster = s_tlCluster.get();
        return cluster == null ? s_cluster : cluster;
        }

    /**
     * Make the cluster the one of the calling thread and of the threads it starts.
     *
     * @param cluster  the cluster, or null to clear
     *
     * @return the cluster the thread had before
     */
    public static Cluster setCluster(Cluster cluster)
        {
        Cluster clusterPrev = s_tlCluster.get();
        s_tlCluster.set(cluster);
        if (cluster != null)
            {
            s_cluster = cluster;
            }
        return clusterPrev;
        }

    // ----- data members ----------------------------------------------------

    private static final int LOG_LEVEL = Integer.getInteger("log.level", 3);

    private static final InheritableThreadLocal<Cluster> s_tlCluster = new InheritableThreadLocal<>();

    private static volatile Cluster s_cluster;
    }
