/*
 * Checks how Results merges the parts that several partitions return, how it hands session data to
 * a transaction, and how it carries an error. combine folds its argument into the receiver in
 * place. Later client data wins per key, invoke data merges per cache, and modified rows follow
 * the registered synthetic keys. Once any combined part carries an exception, getClientData throws
 * it, in the Java form and the POF form alike. Serialization refuses an exception whose stack
 * trace is too large.
 */
package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.internal.storage.Session;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;
import com.tangosol.io.pof.SimplePofContext;
import com.tangosol.util.ExternalizableHelper;

import java.io.InvalidClassException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * {@link Results}: combine, applyToSession, and the exception it carries.
 */
public class ResultsTest
    {
    @Test
    public void shouldCombineParts()
        {
        Results a = new Results();
        a.addClientData("x", 1);
        a.addInvokeData("fruit", "apple", "red");
        a.addSyntheticKey("fruit", "apple", new SyntheticKey("apple"));
        a.setPartitionVersion(5);

        Results b = new Results();
        b.addClientData(Map.of("x", 2, "y", 3));
        b.addInvokeData("fruit", "pear", "green");
        b.addSyntheticKey("fruit", "pear", new SyntheticKey("pear"));
        b.setPartitionVersion(9);

        // combine returns the receiver itself, and a null part is accepted as a no-op.
        assertSame(a, a.combine(b).combine(null));
        // For key "x", the value 2 from b replaces the 1 from a; "y" comes only from b.
        assertEquals(Map.of("x", 2, "y", 3), a.getClientData());
        assertEquals(Map.of("fruit", Map.of("apple", "red", "pear", "green")), a.getInvokeData());
        // The parts carry versions 5 and 9, and the combined result reports 9.
        assertEquals(9, a.getSessionData().getPartitionVersion());
        assertTrue(a.wasRowModified("fruit", "pear"));

        b.setException(new IllegalStateException("conflict"));
        // A part with an exception poisons the combined result, even though a held valid data.
        a.combine(b);
        assertTrue(a.hasError());
        assertThrows(IllegalStateException.class, a::getClientData);
        }

    @Test
    public void shouldApplyToSession()
        {
        Results results = new Results();
        results.addSyntheticKey("fruit", "apple", new SyntheticKey("apple"));
        // With partition version 41, the transaction's commit version comes out as 42.
        results.setPartitionVersion(41);

        SimpleXid       xid = new SimpleXid(7);
        TransactionImpl tx  = new TransactionImpl(xid, new Session(), true, true, null);
        results.applyToSession(tx);

        assertEquals(42, tx.getCommitVersion());
        // The synthetic key is paired with the transaction's own xid before it is stored in the
        // session, grouped by cache name.
        assertEquals(Map.of("fruit", Set.of(new XidSyntheticKey(new SyntheticKey("apple"), xid))),
                tx.getSession().getSyntheticKeys());
        }

    @Test
    public void shouldCarryExceptionInBothFormsAndRefuseOversized()
        {
        Results results = new Results();
        results.addClientData("x", 1);
        results.setException(new IllegalStateException("conflict"));

        // The context from MessageTest registers Results as user type 2.
        SimplePofContext ctx = MessageTest.pofContext();
        for (Results copy : List.of((Results) ExternalizableHelper.fromBinary(ExternalizableHelper.toBinary(results)),
                (Results) ExternalizableHelper.fromBinary(ExternalizableHelper.toBinary(results, ctx), ctx)))
            {
            // Only the type and the message are compared, since those are what a caller sees.
            assertEquals("conflict", assertThrows(IllegalStateException.class, copy::getClientData).getMessage());
            }

        RuntimeException e = new IllegalStateException("deep");
        // A stack trace of 5000 copies of one frame makes the exception too large to serialize.
        StackTraceElement[] aFrame = new StackTraceElement[5000];
        Arrays.fill(aFrame, e.getStackTrace()[0]);
        e.setStackTrace(aFrame);
        results.setException(e);
        // The failure comes back as a RuntimeException that wraps InvalidClassException; the
        // assertion message prints the whole throwable if the cause differs.
        Throwable t = assertThrows(RuntimeException.class, () -> ExternalizableHelper.toBinary(results));
        assertTrue(t.getCause() instanceof InvalidClassException, String.valueOf(t));
        }
    }
