package com.tangosol.internal.federation.journal;

import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;

import java.io.IOException;

/**
 * An envelope value that asks for a replicate-all of its partition to one participant.
 */
public class SyncRequest
        implements PortableObject
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Default constructor for serialization.
     */
    public SyncRequest()
        {
        }

    /**
     * Construct a SyncRequest.
     *
     * @param sParticipant  the participant to replicate all to
     */
    public SyncRequest(String sParticipant)
        {
        m_sParticipant = sParticipant;
        }

    // ----- SyncRequest methods --------------------------------------------

    /**
     * @param oValue  an envelope value, may be null
     *
     * @return true if the value is a SyncRequest
     */
    public static boolean isSyncRequest(Object oValue)
        {
        return oValue instanceof SyncRequest;
        }

    /**
     * @return the participant to replicate all to
     */
    public String getParticipant()
        {
        return m_sParticipant;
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

    @Override
    public String toString()
        {
        return "SyncRequest{" + m_sParticipant + '}';
        }

    // ----- data members ---------------------------------------------------

    /**
     * The participant to replicate all to.
     */
    private String m_sParticipant;
    }
