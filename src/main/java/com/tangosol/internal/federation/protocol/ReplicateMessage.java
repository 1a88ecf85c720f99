package com.tangosol.internal.federation.protocol;

import com.oracle.common.base.Continuation;
import com.tangosol.internal.federation.journal.JournalRecord;
import com.tangosol.internal.federation.journal.PartitionAwareLong;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.net.messaging.Message;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A batch of journal records of one partition sent to a destination, with the
 * range of envelope ids it covers and its timing.
 */
public class ReplicateMessage
        extends AbstractFederationMessage
    {
    // ----- Message interface ----------------------------------------------

    @Override
    public int getTypeId()
        {
        return TYPE_ID;
        }

    @Override
    public void process(Continuation<Message> continuation)
        {
        getControl().onReplicateMessage(this, continuation);
        }

    // ----- accessors ------------------------------------------------------

    /**
     * @return the first id covered by the batch
     */
    public PartitionAwareLong getFirst()
        {
        return m_first;
        }

    /**
     * @param key  the first id covered by the batch
     */
    public void setFirst(PartitionAwareLong key)
        {
        m_first = key;
        }

    /**
     * @return the last id covered by the batch
     */
    public PartitionAwareLong getLast()
        {
        return m_last;
        }

    /**
     * @param key  the last id covered by the batch
     */
    public void setLast(PartitionAwareLong key)
        {
        m_last = key;
        }

    /**
     * @return the sender's stream id of the partition (null when no entry survived)
     */
    public PartitionStreamId getPartitionStreamId()
        {
        return m_streamId;
        }

    /**
     * @param id  the sender's stream id of the partition
     */
    public void setPartitionStreamId(PartitionStreamId id)
        {
        m_streamId = id;
        }

    /**
     * @return the journal records by envelope id
     */
    public List<Map.Entry<PartitionAwareLong, JournalRecord>> getRecords()
        {
        return m_listRecords;
        }

    /**
     * @param listRecords  the journal records by envelope id
     */
    public void setRecords(List<Map.Entry<PartitionAwareLong, JournalRecord>> listRecords)
        {
        m_listRecords = listRecords;
        }

    /**
     * @return the number of records (0 when none)
     */
    public int getRecordCount()
        {
        return m_listRecords == null ? 0 : m_listRecords.size();
        }

    /**
     * @return the number of entries in the records
     */
    public int getEntryCount()
        {
        return m_cEntries;
        }

    /**
     * @param cEntries  the number of entries in the records
     */
    public void setEntryCount(int cEntries)
        {
        m_cEntries = cEntries;
        }

    /**
     * @return the time the batch was sent
     */
    public long getRequestSentTimestamp()
        {
        return m_ldtSent;
        }

    /**
     * @param ldt  the time the batch was sent
     */
    public void setRequestSentTimestamp(long ldt)
        {
        m_ldtSent = ldt;
        }

    /**
     * @return the average time the entries waited before being sent
     */
    public long getBatchPendingMillis()
        {
        return m_cPendingMillis;
        }

    /**
     * @param cMillis  the average time the entries waited before being sent
     */
    public void setBatchPendingMillis(long cMillis)
        {
        m_cPendingMillis = cMillis;
        }

    // ----- PortableObject interface ---------------------------------------

    @Override
    public void readExternal(PofReader in) throws IOException
        {
        m_first    = in.readObject(0);
        m_last     = in.readObject(1);
        m_streamId = in.readObject(2);

        List<PartitionAwareLong> listKeys   = (List<PartitionAwareLong>) in.readCollection(3, new ArrayList<>());
        List<JournalRecord>      listValues = (List<JournalRecord>) in.readCollection(4, new ArrayList<>());
        List<Map.Entry<PartitionAwareLong, JournalRecord>> listRecords = new ArrayList<>();
        Iterator<JournalRecord> iterValues = listValues.iterator();
        for (PartitionAwareLong key : listKeys)
            {
            listRecords.add(new AbstractMap.SimpleImmutableEntry<>(key, iterValues.next()));
            }
        m_listRecords = listRecords;

        m_cEntries       = in.readInt(5);
        m_ldtSent        = in.readLong(6);
        m_cPendingMillis = in.readLong(7);
        }

    @Override
    public void writeExternal(PofWriter out) throws IOException
        {
        List<PartitionAwareLong> listKeys   = new ArrayList<>();
        List<JournalRecord>      listValues = new ArrayList<>();
        if (m_listRecords != null)
            {
            for (Map.Entry<PartitionAwareLong, JournalRecord> entry : m_listRecords)
                {
                listKeys.add(entry.getKey());
                listValues.add(entry.getValue());
                }
            }

        out.writeObject(0, m_first);
        out.writeObject(1, m_last);
        out.writeObject(2, m_streamId);
        out.writeCollection(3, listKeys);
        out.writeCollection(4, listValues);
        out.writeInt(5, m_cEntries);
        out.writeLong(6, m_ldtSent);
        out.writeLong(7, m_cPendingMillis);
        }

    // ----- Object interface -----------------------------------------------

    @Override
    public String toString()
        {
        return "ReplicateMessage{First=" + m_first + ", Last=" + m_last + ", Records=" + getRecordCount()
               + ", Entries=" + m_cEntries + ", Participant='" + getParticipantName() + "'}";
        }

    // ----- data members ---------------------------------------------------

    private PartitionAwareLong m_first;

    private PartitionAwareLong m_last;

    private PartitionStreamId m_streamId;

    private List<Map.Entry<PartitionAwareLong, JournalRecord>> m_listRecords;

    private int m_cEntries;

    private long m_ldtSent;

    private long m_cPendingMillis;

    /**
     * The POF and message type id.
     */
    public static final int TYPE_ID = 435;
    }
