// Stand-in for the host engine: the transactional service's host part, on the stand-in cluster and partitioned service.
package com.tangosol.coherence.component.transaction;

import com.tangosol.coherence.component.net.LocalCluster;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.service.PartitionedCache;
import com.tangosol.coherence.transaction.internal.RecoveryManager;
import com.tangosol.coherence.transaction.internal.ServiceContext;
import com.tangosol.coherence.transaction.internal.SimpleXid;
import com.tangosol.coherence.transaction.internal.Transaction;
import com.tangosol.coherence.transaction.internal.TransactionImpl;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.Schema;
import com.tangosol.coherence.transaction.internal.storage.Session;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;
import com.tangosol.io.pof.SimplePofContext;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.MemberListener;
import com.tangosol.net.NamedCache;

import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of a transactional service: it registers the service's {@link ServiceContext}
 * over a partitioned service, runs the service's thread pool, and, as the service's member
 * listener, hands a departed member's event to {@link RecoveryManager#initiateRecovery}.
 * {@link #main} leaves the in-doubt transactions of a second member in the tables, reports that
 * member's departure and prints what recovery did.
 */
public class TransactionalService
        implements MemberListener
    {
    /**
     * Set up the transactional service over a started partitioned service.
     *
     * @param service    the partitioned service that holds the tables
     * @param setTables  the logical table names
     */
    public TransactionalService(PartitionedCache service, Set<String> setTables)
        {
        f_pool    = Executors.newSingleThreadExecutor(r ->
            {
            Thread thread = new Thread(r, service.getServiceName() + ":Transaction");
            thread.setDaemon(true);
            return thread;
            });
        f_context = ServiceContext.register(new ServiceContext(service, setTables, f_pool));
        service.addMemberListener(this);
        }

    /**
     * @return the service context
     */
    public ServiceContext getContext()
        {
        return f_context;
        }

    /**
     * Leave what a member's unfinished transaction leaves behind: its rows in the values table,
     * locked in their partitions, and, once it had reached its commit, its commit version in the
     * versions table.
     *
     * @param member    the member that ran the transaction
     * @param sTable    the logical table
     * @param mapRows   the rows it wrote
     * @param LVersion  the commit version it recorded, or null
     *
     * @return the transaction's xid
     */
    public SimpleXid write(com.tangosol.net.Member member, String sTable, Map<?, ?> mapRows, Long LVersion)
        {
        SimpleXid  xid      = f_context.getXidManager().newXid(member);
        Schema     schema   = f_context.getSchema();
        NamedCache values   = schema.getValuesTableByName(sTable, null);
        NamedCache versions = schema.getVersionsTableByName(sTable, null);

        for (Map.Entry<?, ?> entry : mapRows.entrySet())
            {
            SyntheticKey    synKey = new SyntheticKey(entry.getKey());
            XidSyntheticKey key    = new XidSyntheticKey(synKey, xid);

            values.put(key, entry.getValue());
            LocalMemberState.getMemberState(f_context.getServiceName())
                    .getLocalPartitionState(synKey.getPartition()).getDependencyManager().addDependency(sTable, key);
            if (LVersion != null)
                {
                versions.put(key, LVersion);
                }
            }
        return xid;
        }

    /**
     * A member left the service: start the recovery of its transactions.
     *
     * @param evt  the member event
     */
    public void memberLeft(MemberEvent evt)
        {
        f_recovery.initiateRecovery(evt);
        }

    /**
     * Wait (at most ten seconds) until the service's thread pool has run what it was handed.
     */
    public void awaitIdle()
            throws Exception
        {
        f_pool.submit(() -> {}).get(10, TimeUnit.SECONDS);
        }

    // ----- the start ------------------------------------------------------

    /**
     * Recover the transactions of a departed member and print what recovery did.
     */
    public static void main(String[] asArg)
            throws Exception
        {
        LocalCluster     cluster = new LocalCluster("Cluster-T", new Properties());
        PartitionedCache service = new PartitionedCache("TransactionalCache", cluster, 257, new SimplePofContext());
        service.start();

        TransactionalService txService   = new TransactionalService(service, Set.of("fruit"));
        ServiceContext       context     = txService.getContext();
        Member               memberLocal = (Member) cluster.getLocalMember();
        Member               memberGone  = new Member(2, cluster.getClusterName());
        Member               memberEarly = new Member(4, cluster.getClusterName());

        // a committed row: written, then committed at version 3 by the local member
        SimpleXid xidLocal = txService.write(memberLocal, "fruit", Map.of("fig", "brown"), null);
        Session   session  = new Session();
        session.recordSyntheticKeys("fruit", Set.of(new XidSyntheticKey(new SyntheticKey("fig"), xidLocal)));
        Transaction tx = new TransactionImpl(xidLocal, session, true, false, context);
        tx.setCommitVersion(3);
        tx.commit();

        // in doubt: member 2's transactions, and member 4's, whose recovery member 2 had claimed
        SimpleXid[] axid =
            {
            txService.write(memberGone, "fruit", Map.of("apple", "red", "pear", "green"), 7L),
            txService.write(memberGone, "fruit", Map.of("plum", "blue"), null),
            txService.write(memberGone, "fruit", Map.of("fig", "purple"), null),
            txService.write(memberEarly, "fruit", Map.of("kiwi", "green"), 5L)
            };
        context.getSchema().getRecoveryTable().put(memberEarly, memberGone);
        txService.printTables("Before");
        txService.printXids(axid);

        txService.memberLeft(new MemberEvent(service, MemberEvent.MEMBER_LEFT, memberLocal));
        txService.awaitIdle();
        System.out.println("The local member left: recovered " + txService.getRecoveredCount());

        txService.memberLeft(new MemberEvent(service, MemberEvent.MEMBER_LEFT, memberGone));
        txService.awaitIdle();
        System.out.println("Member 2 left: recovered " + txService.getRecoveredCount());
        txService.printXids(axid);
        txService.printTables("After");

        Member    member3 = new Member(3, cluster.getClusterName());
        SimpleXid xid3    = txService.write(member3, "fruit", Map.of("lime", "green"), 9L);
        long cBefore = txService.getRecoveredCount();
        cluster.shutdown();
        txService.memberLeft(new MemberEvent(service, MemberEvent.MEMBER_LEFT, member3));
        txService.awaitIdle();
        System.out.println("Member 3 left during shutdown: recovered " + (txService.getRecoveredCount() - cBefore)
                + "; " + xid3 + ": " + txService.describe(xid3, "fruit"));
        }

    // ----- helpers --------------------------------------------------------

    /**
     * @return the number of transactions recovery has finished on this member
     */
    private long getRecoveredCount()
        {
        return LocalMemberState.getMemberState(f_context.getServiceName()).getJmxStats().getRecoveredCount();
        }

    /**
     * Print how each transaction stands.
     */
    private void printXids(SimpleXid[] axid)
        {
        for (SimpleXid xid : axid)
            {
            System.out.println("  " + xid + " of block " + xid.getBlockId() + ": " + describe(xid, "fruit"));
            }
        }

    /**
     * @return how a transaction stands in a table: committed, rolled back or in doubt
     */
    private String describe(SimpleXid xid, String sTable)
        {
        Schema           schema   = f_context.getSchema();
        NamedCache       versions = schema.getVersionsTableByName(sTable, null);
        LocalMemberState state    = LocalMemberState.getMemberState(f_context.getServiceName());
        int              cRows    = 0;
        boolean          fLocked  = false;
        Object           oVersion = null;

        for (Object oKey : schema.getValuesTableByName(sTable, null).keySet())
            {
            XidSyntheticKey key = (XidSyntheticKey) oKey;
            if (key.getXid().equals(xid))
                {
                cRows++;
                oVersion = versions.get(key);
                fLocked |= state.getLocalPartitionState(key.getSyntheticKey().getPartition())
                        .getDependencyManager().containsDependency(xid);
                }
            }
        return cRows == 0 ? "rolled back (its rows are gone)"
             : fLocked    ? "in doubt (rows: " + cRows + ", locked)"
             : "committed at version " + oVersion + " (rows: " + cRows + ", unlocked)";
        }

    /**
     * Print the values, versions and recovery tables.
     */
    private void printTables(String sWhen)
        {
        Schema schema = f_context.getSchema();
        System.out.println(sWhen + ": values " + sorted(schema.getValuesTableByName("fruit", null))
                + "\n        versions " + sorted(schema.getVersionsTableByName("fruit", null))
                + "\n        recovery " + sorted(schema.getRecoveryTable()));
        }

    /**
     * @return the entries of a table, ordered by key text
     */
    private static Map<String, Object> sorted(NamedCache cache)
        {
        Map<String, Object> map = new TreeMap<>();
        for (Object oEntry : cache.entrySet())
            {
            map.put(String.valueOf(((Map.Entry) oEntry).getKey()), ((Map.Entry) oEntry).getValue());
            }
        return map;
        }

    // ----- data members ---------------------------------------------------

    /**
     * The service's thread pool.
     */
    private final ExecutorService f_pool;

    /**
     * The service context.
     */
    private final ServiceContext f_context;

    /**
     * The recovery of departed members' transactions.
     */
    private final RecoveryManager f_recovery = new RecoveryManager();
    }
