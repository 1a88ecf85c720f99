/*
 * Round-trips a Message that carries a test operation, two bindings and client result data through
 * Java serialization and through POF. It also checks that bind, addBindings and readBindings
 * refuse bad input without changing what is already bound. The POF form relies on pofContext,
 * which registers Message, Results and Put under user type ids 1, 2 and 3; ResultsTest reuses that
 * same context. Put is the smallest working Operation and carries one key string in both serial
 * forms.
 */
package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObjectSerializer;
import com.tangosol.io.pof.SimplePofContext;
import com.tangosol.util.ExternalizableHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * {@link Message} through both serial forms, and its binding checks.
 */
public class MessageTest
    {
    @Test
    public void shouldKeepOperationResultsAndBindingsInBothForms()
        {
        Message msg = new Message(new Put("apple"));
        msg.bind(Message.BINDING_VERSION, 7L);
        msg.bind(Message.BINDING_NEWLY_LOCKED, true);
        msg.getResults().addClientData("count", 3);

        SimplePofContext ctx = pofContext();
        // The first copy uses ExternalizableHelper with no context and the second uses the POF
        // context. The loop applies the same checks to both, so a field that either reader or
        // writer skips fails here.
        for (Message copy : List.of((Message) ExternalizableHelper.fromBinary(ExternalizableHelper.toBinary(msg)),
                (Message) ExternalizableHelper.fromBinary(ExternalizableHelper.toBinary(msg, ctx), ctx)))
            {
            assertEquals("apple", ((Put) copy.getOperation()).m_sKey);
            // Map equality requires exactly these two bindings, so an extra binding added on the
            // way back would also fail.
            assertEquals(Map.of(Message.BINDING_VERSION, 7L, Message.BINDING_NEWLY_LOCKED, true), copy.getBindings());
            assertEquals(3, copy.getResults().get("count"));
            }
        }

    @Test
    public void shouldRefuseBadBinding()
        {
        Message msg = new Message(new Put("apple"));
        // One valid binding is set first, so the last assertion can show that none of the refused
        // calls below disturbed it.
        msg.bind(Message.BINDING_WRITE_VERSION, 1L);

        assertThrows(IllegalArgumentException.class, () -> msg.bind("colour", 1L));
        // The type is checked per binding and not converted: the Integer 7 is refused where a Long
        // is expected.
        assertThrows(IllegalArgumentException.class, () -> msg.bind(Message.BINDING_VERSION, 7));
        assertThrows(IllegalArgumentException.class, () -> msg.bind(Message.BINDING_NEWLY_LOCKED, null));
        // The map holds one valid name and one unknown name, and the call is refused as a whole:
        // the last assertion shows that BINDING_JMX_BEGIN was not added either.
        assertThrows(IllegalArgumentException.class,
                () -> msg.addBindings(Map.of(Message.BINDING_JMX_BEGIN, 2L, "colour", 3L)));
        // A bad binding stream surfaces as a checked IOException from readBindings, not as an
        // unchecked exception.
        assertThrows(IOException.class,
                () -> msg.readBindings(new DataInputStream(new ByteArrayInputStream(new byte[] {0, 0, 0, 33}))));
        assertEquals(Map.of(Message.BINDING_WRITE_VERSION, 1L), msg.getBindings());
        }

    /**
     * @return a POF context with the message, its results and the test operation
     */
    static SimplePofContext pofContext()
        {
        SimplePofContext ctx = new SimplePofContext();
        // The writer and the reader must agree on these ids, which is why toBinary and fromBinary
        // are given the same context.
        ctx.registerUserType(1, Message.class, new PortableObjectSerializer(1));
        ctx.registerUserType(2, Results.class, new PortableObjectSerializer(2));
        ctx.registerUserType(3, Put.class, new PortableObjectSerializer(3));
        return ctx;
        }

    /**
     * An operation on one key.
     */
    public static class Put
            extends Operation
        {
        /**
         * The serializers create an empty instance through this public no-argument constructor and
         * then call readExternal on it.
         */
        public Put()
            {
            }

        Put(String sKey)
            {
            m_sKey = sKey;
            }

        public void readExternal(DataInput in) throws IOException
            {
            m_sKey = in.readUTF();
            }

        public void writeExternal(DataOutput out) throws IOException
            {
            out.writeUTF(m_sKey);
            }

        public void readExternal(PofReader in) throws IOException
            {
            // POF property index 0 must match the index that writeExternal uses.
            m_sKey = in.readString(0);
            }

        public void writeExternal(PofWriter out) throws IOException
            {
            out.writeString(0, m_sKey);
            }

        /**
         * The field is package-private so the tests can read the key directly after
         * deserialization.
         */
        String m_sKey;
        }
    }
