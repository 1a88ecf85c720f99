package com.tangosol.internal.federation.journal;

import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.util.BinaryEntry;
import com.tangosol.util.InvocableMap;

import java.io.IOException;
import java.util.Collections;

/**
 * Starts the replicate-all of a partition to one participant: invoked on a key of the partition
 * in the envelope cache, it adds an envelope holding a SyncRequest.
 */
public class SyncRequestProcessor
        implements InvocableMap.EntryProcessor, PortableObject
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Default constructor for serialization.
     */
    public SyncRequestProcessor()
        {
        }

    /**
     * Construct a SyncRequestProcessor.
     *
     * @param sParticipant  the participant to replicate all to
     */
    public SyncRequestProcessor(String sParticipant)
        {
        m_sParticipant = sParticipant;
        }

    // ----- EntryProcessor interface ---------------------------------------

    @Override
    public Object process(InvocableMap.Entry entry)
        {
        BackingMapManagerContext ctx     = ((BinaryEntry) entry).getContext();
        FederatedCacheControl    control = JournalRecordHelper.getControl(ctx);
        int                      nPid    = ctx.getKeyPartition(((BinaryEntry) entry).getBinaryKey());
        long                     nEnvId  = JournalRecordHelper.allocateEnvelopeId(ctx, nPid,
                                               Collections.singleton(m_sParticipant));

        JournalRecordHelper.getEntry(ctx, control.getEnvelopeCacheName(), new PartitionAwareLong(nPid, nEnvId))
                .setValue(new SyncRequest(m_sParticipant));
        control.ensureController(m_sParticipant).incrementReplicateAll(nPid);

        return nEnvId;
        }

    // ----- PortableObject interface ---------------------------------------

    @Override
    public void readExternal(PofReader in) throws IOException
        {
        m_sParticipant = in.readString(0);
        }

    @Override
    public void writeExternal(PofWriter out) throws IOException
        {
        out.writeString(0, m_sParticipant);
        }

    // ----- data members ---------------------------------------------------

    /**
     * The participant to replicate all to.
     */
    private String m_sParticipant;
    }
