// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.journal;

import com.tangosol.coherence.config.Config;
import com.tangosol.net.Cluster;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The journal resource managers of a cluster. There is no flash journal here; the RAM journal's
 * largest value size comes from the system property "journal.ram.maxvaluesize" (bytes,
 * 64MB by default).
 */
public class JournalService
    {
    /**
     * Return the journal service of the cluster, creating it on first use.
     */
    public static JournalService ensureJournalService(Cluster cluster)
        {
        return s_mapServices.computeIfAbsent(cluster, c -> new JournalService());
        }

    /**
     * Return the flash journal resource manager: always null, as no flash journal exists here.
     */
    public AbstractJournalRM ensureFlashJournalRM()
        {
        return null;
        }

    /**
     * Return the RAM journal resource manager.
     */
    public synchronized AbstractJournalRM ensureRamJournalRM()
        {
        if (m_rmRam == null)
            {
            m_rmRam = new AbstractJournalRM(Config.getInteger("journal.ram.maxvaluesize", 64 << 20)) {};
            }
        return m_rmRam;
        }

    // ----- data members ---------------------------------------------------

    private static final Map<Cluster, JournalService> s_mapServices =
            Collections.synchronizedMap(new WeakHashMap<>());

    private AbstractJournalRM m_rmRam;
    }
