/*
 * Creates federation messages for one protocol version. It looks up the message class registered
 * for a type id in the shared federation POF context, instantiates it reflectively and stamps it
 * with the factory's version. FederationProtocol caches one such factory per version.
 */
package com.tangosol.internal.federation.protocol;

import com.tangosol.internal.federation.service.FederationPofContext;
import com.tangosol.net.messaging.Message;
import com.tangosol.net.messaging.Protocol;
import com.tangosol.util.Base;

/**
 * Message factory for creating federation {@link Message}s.
 *
 */
@SuppressWarnings("unused")
public class FederationMessageFactory
        implements Protocol.MessageFactory
    {
    // ---- constructor -----------------------------------------------------

    /**
     * Create a FederationMessageFactory.
     *
     * @param protocol  the protocol
     * @param nVersion  the message version
     */
    public FederationMessageFactory(Protocol protocol, int nVersion)
        {
        f_protocol = protocol;
        f_nVersion = nVersion;
        }

    // ---- MessageFactory interface ----------------------------------------

    @Override
    public Protocol getProtocol()
        {
        return f_protocol;
        }

    @Override
    public int getVersion()
        {
        return f_nVersion;
        }

    @Override
    public Message createMessage(int nType)
        {
        // The lookup returns the class registered under nType. A null result means no class is
        // registered, which is reported as IllegalArgumentException before any instantiation is
        // tried, outside the wrapping catch.
        Class<? extends Message> clz = (Class<? extends Message>)
                FederationPofContext.INSTANCE.getClass(nType);

        if (clz == null)
            {
            throw new IllegalArgumentException("Unable to instantiate a Message of type: " + nType);
            }

        try
            {
            Message message = clz.newInstance();

            // Every created message gets this factory's version as its implementation version. If
            // the class is not an AbstractFederationMessage and assertions are off, the cast fails
            // and the ClassCastException is wrapped by the catch below, as are failures of
            // newInstance.
            assert message instanceof AbstractFederationMessage;

            ((AbstractFederationMessage) message).setImplVersion(getVersion());
            return message;
            }
        catch (Exception e)
            {
            throw Base.ensureRuntimeException(e, "error instantiating a message of type: " + clz.getName());
            }
        }

    // ---- data members ----------------------------------------------------

    /**
     * The protocol.
     */
    private final Protocol f_protocol;

    /**
     * The version this factory will create messages for.
     */
    private final int f_nVersion;
    }
