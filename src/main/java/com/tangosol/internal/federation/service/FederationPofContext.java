/*
 * Builds one shared POF context that maps federation's journal, processor and protocol classes,
 * plus a few exceptions and core types, to fixed numeric type ids. The private constructor
 * registers everything once, and INSTANCE is the only instance. Lookups by class or class name are
 * overridden so that any Throwable without its own registration falls back to the single Throwable
 * id and its ThrowablePofSerializer. Class names are resolved with Class.forName, and a missing
 * class surfaces as a runtime exception rather than a checked one.
 */
package com.tangosol.internal.federation.service;

import com.tangosol.internal.federation.journal.AckKey;
import com.tangosol.internal.federation.journal.ApplyProcessor;
import com.tangosol.internal.federation.journal.EnvelopeAggregator;
import com.tangosol.internal.federation.journal.EnvelopeRemoveProcessor;
import com.tangosol.internal.federation.journal.JournalRecord;
import com.tangosol.internal.federation.journal.JournalRecordEntry;
import com.tangosol.internal.federation.journal.OrphanProcessor;
import com.tangosol.internal.federation.journal.PartitionAwareLong;
import com.tangosol.internal.federation.journal.SyncRequest;
import com.tangosol.internal.federation.journal.SyncRequestProcessor;
import com.tangosol.internal.federation.journal.UnsolicitedEntryAddProcessor;
import com.tangosol.internal.federation.protocol.ConnectRequest;
import com.tangosol.internal.federation.protocol.FederationProtocolPofSerializers;
import com.tangosol.internal.federation.protocol.FederationResponse;
import com.tangosol.internal.federation.protocol.PartitionStreamId;
import com.tangosol.internal.federation.protocol.PartitionStreamStatus;
import com.tangosol.internal.federation.protocol.ReplicateAckMessage;
import com.tangosol.internal.federation.protocol.ReplicateMessage;
import com.tangosol.internal.federation.service.destination.ControllerStatus;
import com.tangosol.io.pof.EnumPofSerializer;
import com.tangosol.io.pof.PortableObjectSerializer;
import com.tangosol.io.pof.SimplePofContext;
import com.tangosol.io.pof.ThrowablePofSerializer;
import com.tangosol.license.LicenseException;
import com.tangosol.net.RequestIncompleteException;
import com.tangosol.net.RequestTimeoutException;
import com.tangosol.net.messaging.ConnectionException;
import com.tangosol.util.Base;
import com.tangosol.util.UUID;

import java.util.Map;

/**
 * The {@link FederationPofContext} provides type identifiers and
 * {@link com.tangosol.io.pof.PofSerializer PofSerializer}s for all of the classes
 * used by the Federation implementation.
 *
 */
public final class FederationPofContext
        extends SimplePofContext
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Constructs a {@link FederationPofContext} that contains all of the
     * POF registered types.
     */
    private FederationPofContext()
        {
        // Registration runs inside the constructor, so INSTANCE is fully populated by the time
        // class initialisation assigns it.
        registerTypes();
        }

    // ----- internal -------------------------------------------------------

    /**
     * Register all of the user types.
     */
    private void registerTypes()
        {
        // throwables are all serialized using the same serializer
        registerUserType(THROWABLE_TYPE_ID, Throwable.class, new ThrowablePofSerializer());

        // These exceptions get their own ids and are written by their PortableObject
        // implementations. getUserTypeIdentifier finds an exact registration before it tries the
        // Throwable fallback.
        registerPortable( 1, LicenseException.class);
        registerPortable( 2, RequestTimeoutException.class);
        registerPortable( 3, ConnectionException.class);
        registerPortable( 4, RequestIncompleteException.class);

        registerPortable(14, UUID.class);
        // This class is loaded by name. If it is absent, the runtime exception from loadClass
        // escapes the constructor while INSTANCE is being initialised.
        registerPortable(160, loadClass("com.tangosol.coherence.component.net.Member"));

        // begin federation POF identifiers
        registerPortable(400, AckKey.class);
        registerPortable(401, ApplyProcessor.class);
        registerPortable(402, ApplyProcessor.Result.class);
        registerPortable(403, EnvelopeAggregator.class);
        registerPortable(404, EnvelopeAggregator.Result.class);
        registerPortable(405, EnvelopeRemoveProcessor.class);
        registerPortable(406, JournalRecord.class);
        registerPortable(407, JournalRecord.Key.class);
        registerPortable(408, JournalRecordEntry.class);
        registerPortable(409, PartitionAwareLong.class);
        registerPortable(410, ControllerStatus.class);
        registerPortable(411, PartitionStreamId.class);
        registerPortable(412, PartitionStreamStatus.class);
        // Enum types are registered with EnumPofSerializer instead of going through
        // registerPortable.
        registerUserType(413, ReplicateAckMessage.Action.class, new EnumPofSerializer());
        registerPortable(414, SyncRequest.class);
        registerPortable(415, SyncRequestProcessor.class);
        registerPortable(416, UnsolicitedEntryAddProcessor.class);
        registerPortable(417, UnsolicitedEntryAddProcessor.EntryHolder.class);
        registerPortable(418, JournalRecord.SegmentedKey.class);
        registerPortable(419, OrphanProcessor.class);

        // ConnectRequest and its Result use dedicated serializers from
        // FederationProtocolPofSerializers rather than PortableObjectSerializer.
        registerUserType(430, ConnectRequest.class,        new FederationProtocolPofSerializers.ConnectRequestSerializer());
        registerUserType(431, ConnectRequest.Result.class, new FederationProtocolPofSerializers.ConnectRequestResultSerializer());

        // federation protocol handler messages
        registerPortable(432, FederationResponse.class);
        registerPortable(433, ReplicateAckMessage.class);
        registerUserType(434, ReplicateAckMessage.Action.class, new EnumPofSerializer());
        registerPortable(435, ReplicateMessage.class);
        registerPortable(436, PartitionStreamStatus.class);
        registerPortable(437, PartitionStreamId.class);

        // end federation POF identifiers
        }

    @Override
    public int getUserTypeIdentifier(Class clz)
        {
        // A null class is rejected outright instead of being looked up.
        if (clz == null)
            {
            throw new IllegalArgumentException("Class cannot be null");
            }

        // m_mapTypeId is the base context's class-to-id map. It is read into a local and may be
        // null, in which case the lookup falls through to the Throwable check.
        Map    mapTypeId = m_mapTypeId;
        Integer ITypeId   = mapTypeId == null ? null : (Integer) mapTypeId.get(clz);

        // An exact registration wins. For example, RequestTimeoutException resolves to 2, an
        // unregistered IllegalStateException resolves to THROWABLE_TYPE_ID, and any other
        // unregistered class throws.
        if (ITypeId != null)
            {
            return ITypeId;
            }
        else if (Throwable.class.isAssignableFrom(clz))
            {
            // THROWABLE_TYPE_ID is a compile-time constant, so it already reads as 0 while
            // INSTANCE, declared above it, is constructed during class initialisation.
            return THROWABLE_TYPE_ID;
            }
        else
            {
            throw new IllegalArgumentException("unknown user type: " + clz);
            }
        }

    @Override
    public int getUserTypeIdentifier(String sClass)
        {
        if (sClass == null)
            {
            // A null name goes to the base implementation unchanged.
            return super.getUserTypeIdentifier(sClass);
            }

        try
            {
            // Resolving the name to a Class lets the Throwable fallback apply to names too. An
            // unknown name becomes a runtime exception, not a lookup miss.
            return getUserTypeIdentifier(Class.forName(sClass));
            }
        catch (ClassNotFoundException e)
            {
            throw Base.ensureRuntimeException(e);
            }
        }

    @Override
    public boolean isUserType(Class clz)
        {
        // && binds tighter than ||, so this reads as (non-null Throwable subclass) or (registered
        // in the base context); every Throwable therefore counts as a user type.
        return clz != null && Throwable.class.isAssignableFrom(clz) || super.isUserType(clz);
        }

    @Override
    public boolean isUserType(String sClass)
        {
        if (sClass == null)
            {
            return super.isUserType(sClass);
            }

        try
            {
            // Follows the same name-to-class path as getUserTypeIdentifier(String), so the
            // Throwable rule applies here too.
            return isUserType(Class.forName(sClass));
            }
        catch (ClassNotFoundException e)
            {
            throw Base.ensureRuntimeException(e);
            }
        }

    /**
     * Convenience method to register a class which implements
     * {@link com.tangosol.io.pof.PortableObject PortableObject}
     * with a new {@link PortableObjectSerializer}.
     *
     * @param nTypeId  the POF type ID to associate with the specified class
     * @param clz      the class to register.
     */
    private void registerPortable(int nTypeId, Class clz)
        {
        // The serializer is built with the same id it is registered under.
        registerUserType(nTypeId, clz, new PortableObjectSerializer(nTypeId));
        }

    /**
     * @return the {@link Class} for the specified class name
     */
    private static Class loadClass(String sClassName)
        {
        try
            {
            // Class.forName uses this class's defining loader, and ClassNotFoundException is
            // rethrown unchecked through Base.ensureRuntimeException.
            return Class.forName(sClassName);
            }
        catch (ClassNotFoundException e)
            {
            throw Base.ensureRuntimeException(e);
            }
        }

    // ----- constants ------------------------------------------------------

    /**
     * A singleton instance of {@link FederationPofContext}
     */
    public static final FederationPofContext INSTANCE = new FederationPofContext();

    /**
     * The POF user type identifier associated with all Throwables.
     */
    private static final int THROWABLE_TYPE_ID = 0;
    }
