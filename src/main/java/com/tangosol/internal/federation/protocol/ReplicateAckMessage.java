/*
 * Carries a destination cluster's answer to a ReplicateMessage back to the sender. It holds an
 * Action saying how to treat the ack, the last position of the batch it answers, a last-ack value,
 * timing figures and an optional error. applyReplicateRequest copies the batch position and
 * timings from the request being answered, while the caller sets the action, last ack and error
 * separately. Processing hands the message to the control object's onReplicateAckMessage, and all
 * seven fields travel over POF at fixed indices.
 */
package com.tangosol.internal.federation.protocol;

import com.oracle.common.base.Continuation;
import com.tangosol.internal.federation.journal.PartitionAwareLong;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.net.messaging.Message;
import com.tangosol.util.Base;

import java.io.IOException;

/**
 * A ReplicateAckMessage is used to acknowledge one or more entries in a {@link ReplicateMessage}.
 *
 */
@SuppressWarnings("unused")
public class ReplicateAckMessage
        extends AbstractFederationMessage
    {
    // ----- constructors ----------------------------------------------------

    /**
     * Create a ReplicateAckMessage.
     */
    public ReplicateAckMessage()
        {
        }


    // ----- Message interface ----------------------------------------------

    @Override
    public int getTypeId()
        {
        // Type id 433 for this message; ConnectRequest and its Result use 430 and 431.
        return TYPE_ID;
        }

    public void applyReplicateRequest(ReplicateMessage request)
        {
        // Copies the batch's last position, send timestamp and pending time straight from the
        // request, so the ack refers to the batch it answers.
        m_last                  = request.getLast();
        m_ldtRequestSent       = request.getRequestSentTimestamp();
        m_cBatchPendingMillis  = request.getBatchPendingMillis();
        // Apply duration runs from when the request was received until now: a request received at
        // 10000 and acknowledged at 10250 reports 250 ms. Because the time is taken at the call,
        // this should be called once the batch has been applied.
        m_cApplyDurationMillis = Base.getSafeTimeMillis() - request.getReceivedTimestamp();

        }

    /**
     * Set the error that caused the REJECTED action.
     *
     * @param t the error
     */
    public void setError(Throwable t)
        {
        // Written with writeObject at index 6 along with the rest of the message; it stays null
        // when no error was set.
        m_error = t;
        }

    /**
     * Set the value of last acknowledged by the ack.
     *
     * @param nAck the value of last ack.
     */
    public void setLastAck(long nAck)
        {
        // Independent of m_last: applyReplicateRequest does not set it, so it stays 0 unless the
        // caller sets it or it is deserialized.
        m_nLastAck = nAck;
        }

    /**
     * Get the value of last acknowledged.
     *
     * @return the value of last acknowledged.
     */
    public long getLastAck()
        {
        return m_nLastAck;
        }


    /**
     * Set the {@link Action} for this ack message.
     *
     * @param action the {@link Action} for this ack message
     */
    public void setAction(Action action)
        {
        m_action = action;
        }

    /**
     * Return the {@link Action} for this ack message.
     *
     * @return the {@link Action} for this ack message
     */
    public Action getAction()
        {
        return m_action;
        }

    /**
     * Return the value of {@link PartitionAwareLong last} that triggered this ack.
     *
     * @return the {@link PartitionAwareLong last} that triggered this ack
     */
    public PartitionAwareLong getLast()
        {
        return m_last;
        }

    /**
     * Return the number of milliseconds the request was pending before being received by the remote cluster.
     *
     * @return the number of milliseconds the request was pending before received by the remote cluster
     */
    public long getBatchPendingMillis()
        {
        return m_cBatchPendingMillis;
        }

    /**
     * Return the number of milliseconds it took to apply the associated {@link ReplicateMessage batch}.
     *
     * @return the number of milliseconds it took to apply the associated {@link ReplicateMessage batch}
     */
    public long getApplyDurationMillis()
        {
        return m_cApplyDurationMillis;
        }

    /**
     * Returns the request's send timestamp as copied by applyReplicateRequest; it is 0 until that
     * call or deserialization.
     */
    public long getRequestSentTime()
        {
        return m_ldtRequestSent;
        }


    /**
     * Return the error that may cause a REJECTED action.
     *
     * @return the error causing REJECTED action
     */
    public Throwable getError()
        {
        return m_error;
        }

    @Override
    public void process(Continuation<Message> continuation)
        {
        // Passes this ack and the caller's continuation unchanged to the control object's
        // onReplicateAckMessage.
        getControl().onReplicateAckMessage(this, continuation);
        }


    // ----- PortableObject interface ---------------------------------------

    @Override
    public void readExternal(PofReader in) throws IOException
        {
        // Indices 0 to 6 must match writeExternal. The apply duration sits at 3, before the send
        // time at 4 and the pending time at 5, which differs from the order in which the fields
        // are declared.
        m_action               = in.readObject(0);
        m_last                 = in.readObject(1);
        m_nLastAck             = in.readLong(2);
        m_cApplyDurationMillis = in.readLong(3);
        m_ldtRequestSent      = in.readLong(4);
        m_cBatchPendingMillis = in.readLong(5);
        m_error                = in.readObject(6);
        }

    @Override
    public void writeExternal(PofWriter out) throws IOException
        {
        out.writeObject(0, m_action);
        out.writeObject(1, m_last);
        out.writeLong(2, m_nLastAck);
        out.writeLong(3, m_cApplyDurationMillis);
        out.writeLong(4, m_ldtRequestSent);
        out.writeLong(5, m_cBatchPendingMillis);
        out.writeObject(6, m_error);
        }


    // ----- Object interface -----------------------------------------------

    @Override
    public String toString()
        {
        // Omits the timing fields and includes the participant name from the base message.
        return "ReplicateAckMessage{Action=" + m_action +
               ", Last=" + m_last +
               ", LastAck=" + m_nLastAck +
               ", Participant='" + getParticipantName() + '\'' +
               ", Error=" + m_error +
               '}';
        }

    // ----- inner enum: Action ---------------------------------------------

    /**
     * The action indicates how the ack should be processed.
     */
    public enum Action
        {
        /**
         * Indicates the ack was accepted.
         */
        ACCEPTED,
        /**
         * Indicates the ack was accepted but all entries were skipped on the destination cluster.
         */
        SKIPPED,
        /**
         * Indicates the ack was considered stale.
         */
        STALE,
        /**
         * Indicates the ack was rejected.
         */
        REJECTED,
        /**
         * Indicates the ack requests retransmission of the request.
         */
        RETRY
        }

    // ----- data members ---------------------------------------------------

    /**
     * Describes how this ack should be processed.
     */
    private Action m_action;
    /**
     * The last position in the associated batch of entries.
     */
    private PartitionAwareLong m_last;
    /**
     * The last acknowledged replicate request.
     */
    private long m_nLastAck;
    /**
     * The duration it took to apply the replicate request.
     */
    private long m_cApplyDurationMillis;
    /**
     * The number of milliseconds the request was queued for before being received
     * on the remote cluster.
     */
    private long m_cBatchPendingMillis;
    /**
     * The request send timestamp
     */
    private long m_ldtRequestSent;
    /**
     * An optional error that indicates why the associated action was performed.
     */
    private Throwable m_error;

    public static final int TYPE_ID = 433;
    }
