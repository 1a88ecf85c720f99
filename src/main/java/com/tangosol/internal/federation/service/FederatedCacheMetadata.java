/*
 * Holds, for one federated cache, the sender and repeater sets each participant declared, keyed by
 * participant name. It also maintains a bitset of the IDs of participants the local participant
 * sends or repeats to. addParticipantMetadata either stores new metadata or merges it into the
 * existing entry, then may add the target's ID to the bitset. The bitset is replaced copy-on-write
 * through an AtomicReference, so a BitSet returned by getTargetParticipants is never changed
 * afterwards by this class.
 */
package com.tangosol.internal.federation.service;

import com.tangosol.internal.federation.Federation;
import com.tangosol.internal.federation.participant.Participant;
import com.tangosol.internal.federation.util.JournalTrace;
import com.tangosol.util.SafeHashSet;

import java.util.BitSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Federated cache metadata is metadata regarding a federated cache, including which
 * participants are senders or repeaters for the cache.
 */
public class FederatedCacheMetadata
    {
    /**
     * Create a FederatedCacheMetadata instance for a given cache name.
     *
     * @param sCacheName The name of the cache.
     */
    public FederatedCacheMetadata(String sCacheName)
        {
        f_sCacheName = sCacheName;
        }

    /**
     * Return the name of the cache.
     *
     * @return the name of the cache.
     */
    public String getCacheName()
        {
        return f_sCacheName;
        }

    /**
     * Add cache metadata for a participant.
     *
     * @param federation    The local {@link Federation}
     * @param sParticipant  The name of the participant.
     * @param metadata      The metadata to add or to merge into the existing metadata.
     */
    public void addParticipantMetadata(Federation federation, String sParticipant, ParticipantMetadata metadata)
        {
        Map<String, ParticipantMetadata> map      = f_mapParticipantMetadata;
        ParticipantMetadata              existing = map.putIfAbsent(sParticipant, metadata);

        if (existing == null)
            {
            // The caller's instance is stored as it is, so later merges for this participant
            // change that same object.
            existing = metadata;
            }
        else
            {
            JournalTrace.log(String.format("Merging sender data for %s; existing: %s, new: %s",
                    sParticipant, existing, metadata), 7);

            // A merge only unions the sender and repeater sets; the destination cache of the new
            // metadata is not used.
            existing.getSenders()   .addAll(metadata.getSenders());
            existing.getRepeaters().addAll(metadata.getRepeaters());
            }

        Participant local = federation.getLocalParticipant();
        Participant target = federation.findParticipant(sParticipant);
        // The target must be a known participant other than the local one (compared by reference),
        // and the local participant must be a sender or repeater in the merged metadata. So a
        // merge can turn a participant into a target later on.
        if (target != null && target != local && existing.isSender(local.getName()))
            {
            // the local participant sends or repeats to the target; add the target
            // to the bitset of targets with a copy-on-write update
            BitSet setExisting, setNew;
            // A new BitSet is built from the current one each time, and the swap is retried if
            // another thread published in between. Bits are only ever added, never cleared.
            do
                {
                setExisting = f_atomicTargets.get();
                setNew      = new BitSet();
                setNew.or(setExisting);
                setNew.set(target.getId());
                }
            while (!f_atomicTargets.compareAndSet(setExisting, setNew));
            }
        }

    /**
     * Return the bitset of Participants that we're sending or repeating to.
     * @return the bitset of Participants that we're sending or repeating to.
     */
    public BitSet getTargetParticipants()
        {
        // Returns the currently published snapshot; later additions replace the reference rather
        // than changing this BitSet.
        return f_atomicTargets.get();
        }

    /**
     * Return the participant metadata for a named participant.
     *
     * @param sParticipant the name of participant.
     *
     * @return the metadata for the named participant or null if the participant doesn't participate in this cache.
     */
    public ParticipantMetadata getParticipantMetadata(String sParticipant)
        {
        // Returns null for a participant that was never added.
        return f_mapParticipantMetadata.get(sParticipant);
        }

    /**
     * Set whether or not the cache is synthetic.
     * @param fSynthetic  true means the cache is synthetic.
     * @return this.
     */
    public FederatedCacheMetadata setSynthetic(boolean fSynthetic)
        {
        // A plain unsynchronized field, returned as this so calls can be chained.
        m_fSynthetic = fSynthetic;
        return this;
        }

    /**
     * Return true if the cache is synthetic.
     * @return true if the cache is synthetic.
     */
    public boolean isSynthetic()
        {
        return m_fSynthetic;
        }

    @Override
    public String toString()
        {
        // The target bitset and the synthetic flag are not part of this text.
        return "FederatedCacheMetadata{" +
               "f_sCacheName='" + f_sCacheName + '\'' +
               ", f_mapParticipantMetadata=" + f_mapParticipantMetadata +
               '}';
        }

    /**
     * The metadata we store per participant for a federated cache.
     */
    public static class ParticipantMetadata
        {
        /**
         * Construct a ParticipantMetadata instance.
         *
         * @param sDestinationCache  The mapped destination cache name.
         * @param setSenders         The set of senders.
         * @param setRepeaters       The set of repeaters.
         */
        public ParticipantMetadata(String sDestinationCache, Set<String> setSenders, Set setRepeaters)
            {
            m_sDestinationCache = sDestinationCache;
            // The given sets are copied into new SafeHashSets, so the caller's sets are not
            // shared. Merges in FederatedCacheMetadata add to these copies.
            m_setSenders        = new SafeHashSet();
            m_setRepeaters      = new SafeHashSet();

            m_setSenders.addAll(setSenders);
            m_setRepeaters.addAll(setRepeaters);
            }

        /**
         * Return the destination cache.
         *
         * @return the destination cache.
         */
        public String getDestinationCache()
            {
            return m_sDestinationCache;
            }

        /**
         * Return the set of senders.
         *
         * @return the set of senders.
         */
        public Set<String> getSenders()
            {
            return m_setSenders;
            }

        /**
         * Return the set of repeaters.
         *
         * @return the set of repeaters.
         */
        public Set<String> getRepeaters()
            {
            return m_setRepeaters;
            }

        /**
         * Return true if the given participant is a sender or repeater for the cache.
         * @return true if the given participant is a sender or repeater for the cache.
         */
        public boolean isSender(String sParticipant)
            {
            // A repeater always counts as a sender, even when it is not in the sender set.
            return m_setSenders.contains(sParticipant) || isRepeater(sParticipant);
            }

        /**
         * Return true if the given participant is a repeater for the cache.
         *
         * @return true if the given participant is a repeater for the cache.
         */
        public boolean isRepeater(String sParticipant)
            {
            return m_setRepeaters.contains(sParticipant);
            }

        // ---- Object methods -------------------------------------------

        @Override
        public String toString()
            {
            return "ParticipantMetadata{" +
                   "m_sDestinationCache='" + m_sDestinationCache + '\'' +
                   ", m_setSenders=" + m_setSenders +
                   ", m_setRepeaters=" + m_setRepeaters +
                   '}';
            }

        // ---- fields ---------------------------------------------------

        /**
         * The name of the destination cache mapped to.
         */
        private String m_sDestinationCache;

        /**
         * The set of sender participant names.
         */
        private Set<String> m_setSenders;

        /**
         * The set of repeater participant names.
         */
        private Set<String> m_setRepeaters;
        }

    // ----- fields -------------------------------------------------------

    /**
     * The name of the cache.
     */
    private final String f_sCacheName;

    /**
    * The IDs of the participants that the local participant sends or repeats to.
    */
    private final AtomicReference<BitSet> f_atomicTargets = new AtomicReference<>(new BitSet());

    /**
     * A map of the metadata by participant name.
     */
    private final Map<String, ParticipantMetadata> f_mapParticipantMetadata = new ConcurrentHashMap<>();

    /**
     * Whether or not the cache is synthetic.
     */
    private boolean m_fSynthetic;
    }
