package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.Schema;
import com.tangosol.coherence.transaction.internal.storage.Session;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;
import com.tangosol.net.NamedCache;

import java.util.Map;
import java.util.Set;

/**
 * A {@link Transaction} that finishes its rows directly in the tables of its service. Each row it
 * wrote is a version in the values table under its {@link XidSyntheticKey}, locked in the row's
 * partition until the transaction ends; a committed version also has its commit version in the
 * versions table.
 */
public class TransactionImpl
        implements Transaction
    {
    /**
     * Construct a TransactionImpl.
     *
     * @param xid       the transaction id
     * @param session   the rows the transaction wrote
     * @param fStorage  true when the transaction runs on a storage member of its service
     * @param fRecover  true when the transaction is rebuilt to be finished by recovery
     * @param context   the service context
     */
    public TransactionImpl(SimpleXid xid, Session session, boolean fStorage, boolean fRecover, ServiceContext context)
        {
        f_xid     = xid;
        f_session = session;
        f_context = context;
        }

    /**
     * Return the commit version.
     *
     * @return the commit version
     */
    public long getCommitVersion()
        {
        return m_lCommitVersion;
        }

    // ----- Transaction interface ------------------------------------------

    @Override
    public void setCommitVersion(long lVersion)
        {
        m_lCommitVersion = lVersion;
        }

    @Override
    public void commit()
        {
        finish(true);
        }

    @Override
    public void rollback()
        {
        finish(false);
        }

    @Override
    public TransactionId getXid()
        {
        return f_xid;
        }

    @Override
    public Session getSession()
        {
        return f_session;
        }

    // ----- helpers --------------------------------------------------------

    /**
     * Commit or roll back every row of the session and release its lock.
     *
     * @param fCommit  true to commit, false to roll back
     */
    private void finish(boolean fCommit)
        {
        Schema           schema = f_context.getSchema();
        ClassLoader      loader = f_context.getService().getContextClassLoader();
        LocalMemberState state  = LocalMemberState.getMemberState(f_context.getServiceName());

        for (Map.Entry<String, Set<XidSyntheticKey>> entry : f_session.getSyntheticKeys().entrySet())
            {
            String     sTable   = entry.getKey();
            NamedCache values   = schema.getValuesTableByName(sTable, loader);
            NamedCache versions = schema.getVersionsTableByName(sTable, loader);

            for (XidSyntheticKey key : entry.getValue())
                {
                if (fCommit)
                    {
                    versions.put(key, m_lCommitVersion);
                    }
                else
                    {
                    values.remove(key);
                    }
                state.getLocalPartitionState(key.getSyntheticKey().getPartition())
                        .getDependencyManager().removeDependency(sTable, key);
                }
            }
        }

    // ----- data members ---------------------------------------------------

    /**
     * The transaction id.
     */
    private final SimpleXid f_xid;

    /**
     * The rows the transaction wrote.
     */
    private final Session f_session;

    /**
     * The service context.
     */
    private final ServiceContext f_context;

    /**
     * The commit version.
     */
    private long m_lCommitVersion;
    }
