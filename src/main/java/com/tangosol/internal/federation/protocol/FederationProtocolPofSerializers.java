/*
 * Provides explicit POF serializers for ConnectRequest and its Result that use the same property
 * indices as those classes' own writeExternal methods. On the read side, a member property is
 * accepted only if it is null or encoded as POF user type 160 and materializes as a Member;
 * otherwise an IOException is thrown. Both write a null remainder and then read the remainder, so
 * any properties beyond the known indices are consumed.
 */
package com.tangosol.internal.federation.protocol;

import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofSerializer;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObjectSerializer;
import com.tangosol.net.Member;

import java.io.IOException;

/**
 * Custom PofSerializers for Federation.
 *
 */
public final class FederationProtocolPofSerializers
    {
    // ----- inner class: ConnectRequestSerializer --------------------------
    public static class ConnectRequestSerializer
            implements PofSerializer<ConnectRequest>
        {
        @Override
        public void serialize(PofWriter out, ConnectRequest object) throws IOException
            {
            // getMember() may substitute the local member or yield null, as described on
            // ConnectRequest.
            out.writeLong(0, object.getId());
            out.writeInt(1, object.getCurrentVersion());
            out.writeInt(2, object.getSupportedVersion());
            out.writeString(3, object.getClusterName());
            out.writeObject(4, object.getMember());
            out.writeRemainder(null);
            }

        @Override
        public ConnectRequest deserialize(PofReader in) throws IOException
            {
            ConnectRequest object = new ConnectRequest();

            // Registering the new object before reading its properties lets references in the
            // stream that point back to this object resolve to it.
            in.registerIdentity(object);

            // POF properties must be read in ascending index order, so these reads follow 0
            // through 4 exactly as written.
            object.setId(in.readLong(0));
            object.setCurrentVersion(in.readInt(1));
            object.setSupportedVersion(in.readInt(2));
            object.setClusterName(in.readString(3));
            object.setMember(readExactMember(in, 4, "ConnectRequest.m_member"));

            in.readRemainder();

            return object;
            }
        }

    // ----- inner class: ConnectRequestResultSerializer --------------------

    public static class ConnectRequestResultSerializer
            implements PofSerializer<ConnectRequest.Result>
        {
        @Override
        public void serialize(PofWriter out, ConnectRequest.Result object) throws IOException
            {
            out.writeString(0, object.getClusterName());
            out.writeInt(1, object.getProtocolVersion());
            out.writeObject(2, object.getMember());
            out.writeString(3, object.getServiceName());
            out.writeRemainder(null);
            }

        @Override
        public ConnectRequest.Result deserialize(PofReader in) throws IOException
            {
            ConnectRequest.Result object = new ConnectRequest.Result();

            // Same identity registration and ascending read order as the request serializer, over
            // indices 0 through 3.
            in.registerIdentity(object);

            object.setClusterName(in.readString(0));
            object.setProtocolVersion(in.readInt(1));
            object.setMember(readExactMember(in, 2, "ConnectRequest.Result.m_member"));
            object.setServiceName(in.readString(3));

            in.readRemainder();

            return object;
            }
        }

    // ---- helpers ---------------------------------------------------------

    public static final int MEMBER_TYPE_ID = 160;
    private static final int NULL_TYPE_ID = -1;
    private static final PortableObjectSerializer MEMBER_SERIALIZER =
            new PortableObjectSerializer(MEMBER_TYPE_ID);

    /**
     * Read a Member property, requiring it to be of the Member POF type.
     */
    private static Member readExactMember(PofReader in, int iProp, String sField)
            throws IOException
        {
        // Opens a reader over just the property at iProp and checks its user type id before
        // deserializing. For example, a property of type 160 passes, while any other id fails with
        // an IOException naming sField.
        PofReader nestedIn = in.createNestedPofReader(iProp);
        int nTypeId = nestedIn.getUserTypeId();
        if (nTypeId == NULL_TYPE_ID)
            {
            // a null member, as getMember() writes where the cluster names differ, reads back as
            // null
            return null;
            }
        if (nTypeId != MEMBER_TYPE_ID)
            {
            throw new IOException(sField + " must be POF type " + MEMBER_TYPE_ID
                                  + " but was " + nTypeId);
            }

        // The instanceof check also turns a null result from the member serializer into an
        // IOException.
        Object oMember = MEMBER_SERIALIZER.deserialize(nestedIn);
        if (!(oMember instanceof Member))
            {
            throw new IOException(sField + " did not materialize as a federation Member");
            }
        return (Member) oMember;
        }

    private FederationProtocolPofSerializers()
        {
        }
    }
