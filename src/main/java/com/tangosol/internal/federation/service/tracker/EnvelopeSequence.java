package com.tangosol.internal.federation.service.tracker;

import com.tangosol.internal.federation.service.FederatedCacheControl;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The envelope ids of the owned partitions: the latest committed envelope id and the id the
 * partition's envelopes start after.
 */
public class EnvelopeSequence
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Construct an EnvelopeSequence; the control is not read while it is being constructed.
     *
     * @param control  the control
     */
    public EnvelopeSequence(FederatedCacheControl control)
        {
        f_control = control;
        }

    // ----- EnvelopeSequence methods ---------------------------------------

    /**
     * @param nPid  the partition id
     *
     * @return the latest committed envelope id, -1 if the partition is not tracked
     */
    public long getLatestCommitted(int nPid)
        {
        Long LId = f_mapLatest.get(nPid);

        return LId == null ? -1L : LId;
        }

    /**
     * @param nPid  the partition id
     *
     * @return the id the partition's envelopes start after, -1 if the partition is not tracked
     */
    public long getInitialEnvelopeId(int nPid)
        {
        Long LId = f_mapInitial.get(nPid);

        return LId == null ? -1L : LId;
        }

    /**
     * @param nPid  the partition id
     * @param nId   the id the partition's envelopes start after
     */
    public void setInitialEnvelopeId(int nPid, long nId)
        {
        f_mapInitial.put(nPid, nId);
        }

    /**
     * Move the latest committed envelope id of the partition forward to the given id.
     *
     * @param nPid  the partition id
     * @param nId   the committed envelope id
     */
    public void advanceLatestCommitted(int nPid, long nId)
        {
        f_mapLatest.merge(nPid, nId, Math::max);
        }

    /**
     * Forget the partition.
     *
     * @param nPid  the partition id
     */
    public void clearPartition(int nPid)
        {
        f_mapLatest.remove(nPid);
        f_mapInitial.remove(nPid);
        }

    /**
     * @return a description of the state
     */
    public String getVerboseState()
        {
        StringBuilder sb = new StringBuilder("EnvelopeSequence of ").append(f_control.getCacheServiceName())
                .append(" (partition: initial - latest committed)");

        for (Map.Entry<Integer, Long> entry : new TreeMap<>(f_mapLatest).entrySet())
            {
            sb.append(System.lineSeparator()).append(entry.getKey()).append(": ")
              .append(getInitialEnvelopeId(entry.getKey())).append(" - ").append(entry.getValue());
            }

        return sb.toString();
        }

    // ----- data members ---------------------------------------------------

    /**
     * The control.
     */
    private final FederatedCacheControl f_control;

    /**
     * The latest committed envelope id by partition.
     */
    private final ConcurrentMap<Integer, Long> f_mapLatest = new ConcurrentHashMap<>();

    /**
     * The initial envelope id by partition.
     */
    private final ConcurrentMap<Integer, Long> f_mapInitial = new ConcurrentHashMap<>();
    }
