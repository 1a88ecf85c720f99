package com.tangosol.internal.federation.journal;

import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.net.partition.KeyPartitioningStrategy;
import com.tangosol.util.Base;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The changes of one partition in one commit: the value of the journal cache.
 */
public class JournalRecord
        implements PortableObject
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Default constructor for serialization.
     */
    public JournalRecord()
        {
        }

    /**
     * Construct a JournalRecord created now.
     *
     * @param setEntries  the entries of the record
     */
    public JournalRecord(Set<JournalRecordEntry> setEntries)
        {
        m_setEntries = setEntries;
        m_ldtCreated = Base.getSafeTimeMillis();
        }

    // ----- accessors ------------------------------------------------------

    /**
     * @return the entries of this record
     */
    public Set<JournalRecordEntry> getEntrySet()
        {
        return m_setEntries;
        }

    /**
     * @return the time this record was created
     */
    public long getCreatedTimestamp()
        {
        return m_ldtCreated;
        }

    // ----- PortableObject interface ---------------------------------------

    @Override
    public void readExternal(PofReader in) throws IOException
        {
        m_setEntries = (Set<JournalRecordEntry>) in.readCollection(0, new LinkedHashSet<>());
        m_ldtCreated = in.readLong(1);
        }

    @Override
    public void writeExternal(PofWriter out) throws IOException
        {
        out.writeCollection(0, m_setEntries);
        out.writeLong(1, m_ldtCreated);
        }

    @Override
    public String toString()
        {
        return "JournalRecord{created=" + m_ldtCreated + ", entries=" + m_setEntries + '}';
        }

    // ----- inner class: Key -----------------------------------------------

    /**
     * The key of a journal record: its partition, the partition version and the envelope id.
     */
    public static class Key
            implements KeyPartitioningStrategy.PartitionAwareKey, PortableObject
        {
        /**
         * Default constructor for serialization.
         */
        public Key()
            {
            }

        /**
         * Construct a Key.
         *
         * @param nPid               the partition id
         * @param lPartitionVersion  the partition version
         * @param nEnvelopeId        the envelope id
         */
        public Key(int nPid, long lPartitionVersion, long nEnvelopeId)
            {
            m_nPid     = nPid;
            m_lVersion = lPartitionVersion;
            m_nEnvId   = nEnvelopeId;
            }

        @Override
        public int getPartitionId()
            {
            return m_nPid;
            }

        /**
         * @return the partition version
         */
        public long getPartitionVersion()
            {
            return m_lVersion;
            }

        /**
         * @return the envelope id
         */
        public long getEnvelopeId()
            {
            return m_nEnvId;
            }

        @Override
        public void readExternal(PofReader in) throws IOException
            {
            m_nPid     = in.readInt(0);
            m_lVersion = in.readLong(1);
            m_nEnvId   = in.readLong(2);
            }

        @Override
        public void writeExternal(PofWriter out) throws IOException
            {
            out.writeInt(0, m_nPid);
            out.writeLong(1, m_lVersion);
            out.writeLong(2, m_nEnvId);
            }

        @Override
        public boolean equals(Object o)
            {
            if (o == null || o.getClass() != getClass())
                {
                return false;
                }
            Key that = (Key) o;
            return m_nPid == that.m_nPid && m_lVersion == that.m_lVersion && m_nEnvId == that.m_nEnvId;
            }

        @Override
        public int hashCode()
            {
            return (31 * m_nPid + Long.hashCode(m_lVersion)) * 31 + Long.hashCode(m_nEnvId);
            }

        @Override
        public String toString()
            {
            return getClass().getSimpleName() + "{partition=" + m_nPid + ", version=" + m_lVersion
                   + ", envelope=" + m_nEnvId + '}';
            }

        /**
         * The partition id.
         */
        private int m_nPid;

        /**
         * The partition version.
         */
        private long m_lVersion;

        /**
         * The envelope id.
         */
        private long m_nEnvId;
        }

    // ----- inner class: SegmentedKey --------------------------------------

    /**
     * The key of one segment of a journal record too large for one value.
     */
    public static class SegmentedKey
            extends Key
        {
        /**
         * Default constructor for serialization.
         */
        public SegmentedKey()
            {
            }

        /**
         * Construct a SegmentedKey.
         *
         * @param nPid       the partition id
         * @param lVersion   the partition version
         * @param nEnvId     the envelope id
         * @param cSegments  the number of segments of the record
         * @param iSegment   this segment's index, 0-based
         */
        public SegmentedKey(int nPid, long lVersion, long nEnvId, int cSegments, int iSegment)
            {
            super(nPid, lVersion, nEnvId);
            m_cSegments = cSegments;
            m_iSegment  = iSegment;
            }

        /**
         * @return the number of segments of the record
         */
        public int getSegmentCount()
            {
            return m_cSegments;
            }

        /**
         * @return this segment's index, 0-based
         */
        public int getSegmentId()
            {
            return m_iSegment;
            }

        /**
         * @param iSegment  a segment index
         *
         * @return the key of that segment of the same record
         */
        public SegmentedKey getSegmentKey(int iSegment)
            {
            return new SegmentedKey(getPartitionId(), getPartitionVersion(), getEnvelopeId(), m_cSegments, iSegment);
            }

        @Override
        public void readExternal(PofReader in) throws IOException
            {
            super.readExternal(in);
            m_cSegments = in.readInt(3);
            m_iSegment  = in.readInt(4);
            }

        @Override
        public void writeExternal(PofWriter out) throws IOException
            {
            super.writeExternal(out);
            out.writeInt(3, m_cSegments);
            out.writeInt(4, m_iSegment);
            }

        @Override
        public boolean equals(Object o)
            {
            return super.equals(o) && ((SegmentedKey) o).m_cSegments == m_cSegments
                   && ((SegmentedKey) o).m_iSegment == m_iSegment;
            }

        @Override
        public int hashCode()
            {
            return super.hashCode() * 31 + m_iSegment;
            }

        @Override
        public String toString()
            {
            return super.toString() + "[" + m_iSegment + '/' + m_cSegments + ']';
            }

        /**
         * The number of segments.
         */
        private int m_cSegments;

        /**
         * The segment index.
         */
        private int m_iSegment;
        }

    // ----- data members ---------------------------------------------------

    /**
     * The entries.
     */
    private Set<JournalRecordEntry> m_setEntries;

    /**
     * The creation time.
     */
    private long m_ldtCreated;
    }
