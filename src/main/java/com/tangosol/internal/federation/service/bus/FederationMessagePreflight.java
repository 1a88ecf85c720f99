/*
 * Static checks on a raw federation payload: readTopLevelTypeId reads the leading type ID, and the
 * isAllowed methods and rejectionReason decide, from that ID and whether the sender's endpoint is
 * registered, whether the message is accepted or which reason string names its rejection.
 */
package com.tangosol.internal.federation.service.bus;

import com.oracle.common.io.BufferSequence;
import com.oracle.common.io.BufferSequenceInputStream;
import com.tangosol.internal.federation.protocol.ConnectRequest;
import com.tangosol.internal.federation.protocol.FederationResponse;
import com.tangosol.internal.federation.protocol.ReplicateAckMessage;
import com.tangosol.internal.federation.protocol.ReplicateMessage;
import com.tangosol.io.WrapperBufferInput;

import java.io.IOException;

/**
* Inspects raw message payload bytes before they may be deserialized or handed to
* the messaging layer.
*/
public final class FederationMessagePreflight
    {
    /**
     * Private so the class is used only through its static methods.
     */
    private FederationMessagePreflight()
        {
        }

    /**
    * Returns the dispatch type ID carried by the message payload. If the first
    * value read is -31, a version and then the wrapped object's type ID follow.
    */
    public static int readTopLevelTypeId(BufferSequence bufWire)
            throws IOException
        {
        WrapperBufferInput in = new WrapperBufferInput(new BufferSequenceInputStream(bufWire));
        int nTypeId = in.readPackedInt();
        // For example, a payload starting with the packed values -31, 1, 430 yields 430, while one
        // starting with 433 yields 433 directly.
        if (nTypeId == -31)
            {
            in.readPackedInt(); // version
            nTypeId = in.readPackedInt();
            }
        return nTypeId;
        }

    public static boolean isAllowedFromUnknownEndpoint(int nTypeId)
        {
        // Unknown endpoints admit a single ID, which is also in the registered set.
        return nTypeId == ConnectRequest.TYPE_ID;
        }

    public static boolean isAllowedFromRegisteredEndpoint(int nTypeId)
        {
        return nTypeId == ConnectRequest.TYPE_ID
                || nTypeId == FederationResponse.TYPE_ID
                || nTypeId == ReplicateAckMessage.TYPE_ID
                || nTypeId == ReplicateMessage.TYPE_ID;
        }

    public static String rejectionReason(int nTypeId, boolean fRegisteredEndpoint)
        {
        // Negative IDs get their own reason whether or not the endpoint is registered.
        if (nTypeId < 0)
            {
            return "federation-non-user-top-level";
            }
        return fRegisteredEndpoint ? "federation-non-message-top-level"
                : "federation-preconnect-message";
        }
    }
