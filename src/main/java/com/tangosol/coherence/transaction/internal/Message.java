/*
 * Carries an Operation, its Results and a small fixed set of typed bindings between members, and
 * can be serialized either through ExternalizableLite or POF. Only the operation, the bindings and
 * the results are serialized; the transaction, entries, execution context and invocation record
 * are transient and exist only on the member that sets them. Bindings are limited to five known
 * names, each checked by validateBinding for an exact Long or Boolean value, so writeBindings can
 * encode them as a bit mask followed by the present values in a fixed order. readBindings decodes
 * the same mask and order, rejects unknown bits, and rebuilds the map through bind so incoming
 * values pass the same checks.
 */
package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.router.AbstractProcessor;
import com.tangosol.io.ExternalizableLite;
import com.tangosol.io.WrapperDataInputStream;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.util.ExternalizableHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The Message represents a distributed and atomic
 * message. The Message contains all of the data
 * that is transferred in order to interact with remote members.
 *
 */
public class Message
        implements ExternalizableLite, PortableObject
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Creates a message for serialization.
     */
    public Message()
        {
        // Leaves the operation null and the bindings empty for readExternal to fill in; the
        // results field still starts as a fresh Results from its initializer.
        super();
        }

    /**
     * Constructs a new Message for the given Operation.
     *
     * @param op  the {@link Operation} to embed in the Message.
     */
    public Message(Operation op)
        {
        // Only the operation is set here; bindings start empty and results start as a new Results
        // instance.
        m_operation = op;
        }

    // ------ public methods ------------------------------------------------

    /**
     * Sets the {@link Operation} encapsulated within this Message.
     *
     * @param operation  the {@link Operation} encapsulated within this
     *                             Message
     */
    public void setOperation(Operation operation)
        {
        m_operation = operation;
        }

    /**
     * Return the {@link Operation} encapsulated within this Message.
     *
     * @return the {@link Operation} encapsulated within this Message
     */
    public Operation getOperation()
        {
        return m_operation;
        }

    /**
     * Sets the {@link Transaction} that is being processed.
     *
     * @param tx  the {@link Transaction} that is being processed
     */
    public void setTransaction(Transaction tx)
        {
        // The transaction is held in a transient field, so neither serialization path carries it
        // and a deserialized Message has a null transaction until this is called again.
        m_tx = tx;
        }

    /**
     * Return the {@link Transaction} that is being processed.
     *
     * @return the {@link Transaction} that is being processed
     */
    public Transaction getTransaction()
        {
        return m_tx;
        }

    /**
     * Sets the entries contained within the processed Message.
     * 
     * @param setEntries  Set containing the entries
     */
    public void setEntries(Set setEntries)
        {
        // Like the transaction, the entries are transient and are not serialized with the message.
        m_setEntries = setEntries;
        }

    /**
     * Return the entries contained within the processed Message.
     * 
     * @return Set containing the entries
     */
    public Set getEntries()
        {
        return m_setEntries;
        }

    /**
     * Sets the Cohrence transaction execution context.
     *
     * @param oCtx  the Cohrence transaction execution context
     */
    public void setExecutionContext(Object oCtx)
        {
        m_executionCtx = oCtx;
        }

    /**
     * Returns the Cohrence transaction execution context.
     *
     * @return the Cohrence transaction execution context
     */
    public Object getExecutionContext()
        {
        return m_executionCtx;
        }

    /**
     * Sets the invocation record matching the carried operation.
     *
     * @param record  the invocation record matching the carried operation
     */
    public void setInvocationRecord(AbstractProcessor.InvocationRecord record)
        {
        // The invocation record is transient and stays on the member that set it.
        m_invocationRecord = record;
        }

    /**
     * Returns the invocation record matching the carried operation.
     *
     * @return the invocation record matching the carried operation
     */
    public AbstractProcessor.InvocationRecord getInvocationRecord()
        {
        return m_invocationRecord;
        }

    /**
     * Sets the {@link Results} of executing an {@link Operation}.
     *
     * @param results  the {@link Results} of executing
     *                 an {@link Operation}
     */
    public void setResults(Results results)
        {
        // Unlike the transient fields, results are serialized, and readExternal replaces the whole
        // object.
        m_results = results;
        }

    /**
     * Returns the {@link Results} of executing an {@link Operation}.
     *
     * @return the {@link Results} of executing an {@link Operation}
     */
    public Results getResults()
        {
        return m_results;
        }

    /**
    * Binds the specified value to the specified name.
    *
    * @param sName   a name to bind the value to
    * @param oValue  an object to bind to the name
    */
    public void bind(String sName, Object oValue)
        {
        // validateBinding runs before the put, so an unknown name, a null value or a wrongly boxed
        // value throws IllegalArgumentException and leaves the map unchanged. For example,
        // bind(BINDING_VERSION, 5) autoboxes to Integer and is rejected, while 5L is accepted. A
        // repeated name replaces the earlier value.
        m_mapBindings.put(sName, validateBinding(sName, oValue));
        }

    /**
    * Returns an object bound to the given name.
    *
    * @param sName  a name to fetch object for
    *
    * @return the bound object or <code>null</code> if the specified name is
    *         unknown
    */
    public Object getBinding(String sName)
        {
        // Returns null both for an unknown name and for a known name that is not bound, since a
        // null value can never be stored.
        return m_mapBindings.get(sName);
        }

    /**
    * Removes a binding with the given name from this Message.
    *
    * @param sName  a name to remove object for
    *
    * @return the bound object or <code>null</code> if the specified name is
    *         unknown
    */
    public Object removeBinding(String sName)
        {
        // Removing a binding also clears its bit in the mask computed by getBindingMask, so the
        // value is no longer serialized.
        return m_mapBindings.remove(sName);
        }

    /**
     * Adds all of the specified values to this Message.
     *
     * @param mapBindings  a map of name-value pairs to be added
     */
    public void addBindings(Map<String, ?> mapBindings)
        {
        // A null map fails at once with a NullPointerException naming the parameter.
        if (mapBindings == null)
            {
            throw new NullPointerException("mapBindings");
            }

        // Entries are validated into a separate map first, so a failure on any entry leaves the
        // existing bindings untouched: either every binding is added or none is.
        Map<String, Object> mapValidated = new HashMap<>(mapBindings.size());

        for (Map.Entry<?, ?> entry : mapBindings.entrySet())
            {
            Object oKey = entry.getKey();
            // The key type is checked at runtime because the wildcard map can still hold
            // non-String keys through unchecked use, and such a key could not be validated or
            // encoded.
            if (!(oKey instanceof String))
                {
                throw new IllegalArgumentException(
                    "Unsupported transaction binding name: " + oKey);
                }
            String sName = (String) oKey;
            mapValidated.put(sName, validateBinding(sName, entry.getValue()));
            }

        // Reached only after every entry has passed validation; names already present are
        // overwritten.
        m_mapBindings.putAll(mapValidated);
        }

    /**
     * Returns a copy of the bindings.
     *
     * @return a copy of the bindings
     */
    public Map<String, Object> getBindings()
        {
        // A copy is returned so callers cannot write into the internal map and bypass
        // validateBinding.
        return new HashMap<>(m_mapBindings);
        }

    // ------ ExternalizableLite interface -----------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public void readExternal(DataInput in)
            throws IOException
        {
        // The class loader comes from the stream wrapper when there is one, so operation and
        // results classes resolve against the caller's loader; otherwise this class's own loader
        // is used.
        ClassLoader loader = in instanceof WrapperDataInputStream
                ? ((WrapperDataInputStream) in).getClassLoader()
                : getClass().getClassLoader();

        // The read order (operation, bindings, results) must match writeExternal exactly, because
        // a plain DataInput carries no field markers.
        m_operation = (Operation) ExternalizableHelper.readExternalizableLite(in, loader);

        readBindings(in);

        m_results = (Results) ExternalizableHelper.readExternalizableLite(in, loader);
        }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void writeExternal(DataOutput out)
            throws IOException
        {
        // Writes the operation, then the binding block, then the results, which
        // readExternal(DataInput) reads back in the same sequence.
        ExternalizableHelper.writeExternalizableLite(out, getOperation());

        writeBindings(out);

        ExternalizableHelper.writeExternalizableLite(out, getResults());
        }

    // ----- PortableObject interface ---------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public void readExternal(PofReader in)
            throws IOException
        {
        // Fields are read in ascending index order: the operation at 1 and the results at 3,
        // before the binding mask at 4 and its values at 5 through 9.
        m_operation = in.readObject(1);
        m_results   = in.readObject(3);

        readBindings(in);
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeExternal(PofWriter out)
            throws IOException
        {
        // Indices are written in ascending order: operation, the binding map, results, then the
        // mask and individual binding values that writeBindings places at 4 through 9.
        out.writeObject(1, getOperation());
        out.writeMap(2, m_mapBindings);
        out.writeObject(3, getResults());

        writeBindings(out);
        }

    // ----- internal: binding I/O management -------------------------------

    /**
    * Reads bindings from the specified DataInput.
    *
    * @param in  the DataInput to read from
    *
    * @throws IOException  if unable to read from the stream
    */
    protected void readBindings(DataInput in)
            throws IOException
        {
        // The leading int is a bit mask of which bindings follow. For example, 17 (1 | 16) means a
        // version long followed by a newly-locked boolean.
        int nMask = in.readInt();

        // Unknown mask bits mean the stream does not match this layout, so reading fails with
        // IOException before any binding is changed.
        validateBindingMask(nMask);

        // Existing bindings are dropped so that a reused Message holds only what the stream
        // carried.
        m_mapBindings.clear();

        // The checks run in the same fixed order as writeBindings. Each present value goes through
        // bind again, and readLong autoboxes to Long as validateBinding requires.
        if ((nMask & BINDING_MASK_VERSION) != 0)
            {
            bind(BINDING_VERSION, in.readLong());
            }

        if ((nMask & BINDING_MASK_WRITE_VERSION) != 0)
            {
            bind(BINDING_WRITE_VERSION, in.readLong());
            }

        if ((nMask & BINDING_MASK_PARTITION_COMMIT_VERSION) != 0)
            {
            bind(BINDING_PARTITION_COMMIT_VERSION, in.readLong());
            }

        if ((nMask & BINDING_MASK_JMX_BEGIN) != 0)
            {
            bind(BINDING_JMX_BEGIN, in.readLong());
            }

        if ((nMask & BINDING_MASK_NEWLY_LOCKED) != 0)
            {
            // The boolean binding comes last and uses readBoolean, matching writeBoolean on the
            // write side.
            bind(BINDING_NEWLY_LOCKED, in.readBoolean());
            }
        }

    /**
    * Writes bindings to the specified DataOutput.
    *
    * @param out  the DataOutput to write to
    *
    * @throws IOException  if unable to write to the stream
    */
    protected void writeBindings(DataOutput out)
            throws IOException
        {
        // The mask is derived from the names present. With bindings for version and jmx-begin it
        // is 1 | 8 = 9, and two longs follow it.
        int nMask = getBindingMask();

        out.writeInt(nMask);

        if ((nMask & BINDING_MASK_VERSION) != 0)
            {
            // The cast cannot fail for values stored through bind or addBindings, because
            // validateBinding admits only Long for the four version-like names and only Boolean
            // for newly-locked.
            out.writeLong((Long) m_mapBindings.get(BINDING_VERSION));
            }

        if ((nMask & BINDING_MASK_WRITE_VERSION) != 0)
            {
            out.writeLong((Long) m_mapBindings.get(BINDING_WRITE_VERSION));
            }

        if ((nMask & BINDING_MASK_PARTITION_COMMIT_VERSION) != 0)
            {
            out.writeLong((Long) m_mapBindings.get(
                BINDING_PARTITION_COMMIT_VERSION));
            }

        if ((nMask & BINDING_MASK_JMX_BEGIN) != 0)
            {
            out.writeLong((Long) m_mapBindings.get(BINDING_JMX_BEGIN));
            }

        if ((nMask & BINDING_MASK_NEWLY_LOCKED) != 0)
            {
            out.writeBoolean((Boolean) m_mapBindings.get(BINDING_NEWLY_LOCKED));
            }
        }

    /**
    * Reads bindings from the specified PofReader.
    *
    * @param in  the PofReader to read from
    *
    * @throws IOException  if unable to read from the stream
    */
    protected void readBindings(PofReader in)
            throws IOException
        {
        // The mask is at index 4 and the values are at fixed indices 5 (version), 6
        // (write-version), 7 (partition-commit-version), 8 (jmx-begin) and 9 (newly-locked),
        // mirroring writeBindings(PofWriter).
        int nMask = in.readInt(4);

        validateBindingMask(nMask);

        // A bad mask has already thrown before this point, so the current bindings survive a
        // rejected stream.
        m_mapBindings.clear();

        if ((nMask & BINDING_MASK_VERSION) != 0)
            {
            bind(BINDING_VERSION, in.readLong(5));
            }

        if ((nMask & BINDING_MASK_WRITE_VERSION) != 0)
            {
            bind(BINDING_WRITE_VERSION, in.readLong(6));
            }

        if ((nMask & BINDING_MASK_PARTITION_COMMIT_VERSION) != 0)
            {
            bind(BINDING_PARTITION_COMMIT_VERSION, in.readLong(7));
            }

        if ((nMask & BINDING_MASK_JMX_BEGIN) != 0)
            {
            bind(BINDING_JMX_BEGIN, in.readLong(8));
            }

        if ((nMask & BINDING_MASK_NEWLY_LOCKED) != 0)
            {
            bind(BINDING_NEWLY_LOCKED, in.readBoolean(9));
            }
        }

    /**
    * Writes bindings to the specified PofWriter.
    *
    * @param out  the PofWriter to write to
    *
    * @throws IOException  if unable to write to the stream
    */
    protected void writeBindings(PofWriter out)
            throws IOException
        {
        int nMask = getBindingMask();

        // Absent bindings are left out, so only the indices whose mask bit is set appear among 5
        // through 9.
        out.writeInt(4, nMask);

        if ((nMask & BINDING_MASK_VERSION) != 0)
            {
            out.writeLong(5, (Long) m_mapBindings.get(BINDING_VERSION));
            }

        if ((nMask & BINDING_MASK_WRITE_VERSION) != 0)
            {
            out.writeLong(6, (Long) m_mapBindings.get(BINDING_WRITE_VERSION));
            }

        if ((nMask & BINDING_MASK_PARTITION_COMMIT_VERSION) != 0)
            {
            out.writeLong(7, (Long) m_mapBindings.get(
                BINDING_PARTITION_COMMIT_VERSION));
            }

        if ((nMask & BINDING_MASK_JMX_BEGIN) != 0)
            {
            out.writeLong(8, (Long) m_mapBindings.get(BINDING_JMX_BEGIN));
            }

        if ((nMask & BINDING_MASK_NEWLY_LOCKED) != 0)
            {
            out.writeBoolean(9, (Boolean) m_mapBindings.get(
                BINDING_NEWLY_LOCKED));
            }
        }

    /**
    * Return the bit mask of existing bindings.
    *
    * @return the bit mask of existing bindings
    */
    protected int getBindingMask()
        {
        // Each known name adds one distinct power-of-two bit. Since bind rejects every other name,
        // the result always lies between 0 and BINDING_MASK_ALL (31).
        int nMask = 0;

        if (m_mapBindings.containsKey(BINDING_VERSION))
            {
            nMask |= BINDING_MASK_VERSION;
            }

        if (m_mapBindings.containsKey(BINDING_WRITE_VERSION))
            {
            nMask |= BINDING_MASK_WRITE_VERSION;
            }

        if (m_mapBindings.containsKey(BINDING_PARTITION_COMMIT_VERSION))
            {
            nMask |= BINDING_MASK_PARTITION_COMMIT_VERSION;
            }

        if (m_mapBindings.containsKey(BINDING_JMX_BEGIN))
            {
            nMask |= BINDING_MASK_JMX_BEGIN;
            }

        if (m_mapBindings.containsKey(BINDING_NEWLY_LOCKED))
            {
            nMask |= BINDING_MASK_NEWLY_LOCKED;
            }

        return nMask;
        }

    /**
    * Validates a binding with the given name and value.
    *
    * @param sName   the name to verify
    * @param oValue  the value to verify
    *
    * @return the valid binding value
    *
    * @throws IllegalArgumentException  if specified name value pair is invalid
    */
    protected static Object validateBinding(String sName, Object oValue)
        {
        Class<?> clzExpected;

        // The switch on a String compares with equals; any name other than the five constants
        // reaches default and is rejected.
        switch (sName)
            {
            case BINDING_VERSION:
                {
                clzExpected = Long.class;
                break;
                }

            case BINDING_WRITE_VERSION:
                {
                clzExpected = Long.class;
                break;
                }

            case BINDING_PARTITION_COMMIT_VERSION:
                {
                clzExpected = Long.class;
                break;
                }

            case BINDING_JMX_BEGIN:
                {
                clzExpected = Long.class;
                break;
                }

            case BINDING_NEWLY_LOCKED:
                {
                clzExpected = Boolean.class;
                break;
                }

            default:
                throw new IllegalArgumentException(
                    "Unsupported transaction binding name: " + sName);
            }

        // The name is checked before the value, so an unknown name paired with a null value
        // reports the name.
        if (oValue == null)
            {
            throw new IllegalArgumentException(
                "Null transaction binding value for: " + sName);
            }

        // This is an exact class comparison rather than instanceof, so an Integer or Short is
        // rejected for the Long names even when its number would fit.
        if (oValue.getClass() != clzExpected)
            {
            throw new IllegalArgumentException(
                "Unsupported transaction binding value type for " + sName +
                    ": " + oValue.getClass().getName());
            }

        // The value is returned unchanged so callers can validate and store it in one expression.
        return oValue;
        }

    /**
    * Validates the binding mask value.
    *
    * @param nMask  the binding inclusion mask
    *
    * @throws IOException  if an invalid mask value is specified
    */
    protected static void validateBindingMask(int nMask)
            throws IOException
        {
        // BINDING_MASK_ALL is 31, so any bit from 32 upward, including the sign bit of a negative
        // mask, gives a non-zero result here. For example, 33 fails while 17 passes.
        if ((nMask &~ BINDING_MASK_ALL) != 0)
            {
            throw new IOException(
                "Unsupported transaction binding mask: " + nMask);
            }
        }

    // ----- data members ---------------------------------------------------

    /**
     * The {@link Operation} to send to the remote member.
     */
    private Operation m_operation;

    /**
     * A {@link Map Map} of bindings.
     */
    private Map<String, Object> m_mapBindings = new HashMap<>();

    /**
     * The {@link Transaction} being processed.
     */
    private transient Transaction m_tx;

    /**
     * The entries being processed.
     */
    private transient Set m_setEntries;

    /**
     * The Cohrence transaction execution context.
     */
    private transient Object m_executionCtx;

    /**
     * The invocation record matching the carried operation.
     */
    private transient AbstractProcessor.InvocationRecord m_invocationRecord;

    /**
     * The {@link Results} of executing an {@link Operation}.
     */
    private Results m_results = new Results();

    /**
     * The <tt>version</tt> binding name.
     */
    public static final String BINDING_VERSION = "version";

    /**
     * The <tt>write-version</tt> binding name.
     */
    public static final String BINDING_WRITE_VERSION = "write-version";

    /**
     * The <tt>partition-commit-version</tt> binding name.
     */
    public static final String BINDING_PARTITION_COMMIT_VERSION =
        "partition-commit-version";

    /**
     * The <tt>jmx-begin</tt> binding name.
     */
    public static final String BINDING_JMX_BEGIN = "jmx-begin";

    /**
     * The <tt>newly-locked</tt> binding name.
     */
    public static final String BINDING_NEWLY_LOCKED = "newly-locked";

    /**
     * The <tt>version</tt> binding mask.
     */
    private static final int BINDING_MASK_VERSION = 1;

    /**
     * The <tt>write-version</tt> binding mask.
     */
    private static final int BINDING_MASK_WRITE_VERSION = 2;

    /**
     * The <tt>partition-commit-version</tt> binding mask.
     */
    private static final int BINDING_MASK_PARTITION_COMMIT_VERSION = 4;

    /**
     * The <tt>jmx-begin</tt> binding mask.
     */
    private static final int BINDING_MASK_JMX_BEGIN = 8;

    /**
     * The <tt>newly-locked</tt> binding mask.
     */
    private static final int BINDING_MASK_NEWLY_LOCKED = 16;

    /**
     * The aggregated binding mask for validation.
     */
    private static final int BINDING_MASK_ALL =
        BINDING_MASK_VERSION | BINDING_MASK_WRITE_VERSION |
        BINDING_MASK_PARTITION_COMMIT_VERSION | BINDING_MASK_JMX_BEGIN |
        BINDING_MASK_NEWLY_LOCKED;
    }
