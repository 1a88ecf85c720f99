/*
 * Describes the Federation messaging protocol, whose current and oldest supported versions are
 * both 1. It hands out one lazily created FederationMessageFactory per version and reuses that
 * factory on later calls.
 */
package com.tangosol.internal.federation.protocol;

import com.tangosol.net.messaging.Protocol;

import java.util.HashMap;
import java.util.Map;

public class FederationProtocol
        implements Protocol
    {


    @Override
    public String getName()
        {
        return "Federation";
        }

    /**
     * Return the current message version supported by this protocol.
     *
     * @return the current message version supported by this protocol
     */
    @Override
    public int getCurrentVersion()
        {
        return CURRENT_VERSION;
        }

    /**
     * Return the oldest message version supported by this protocol.
     *
     * @return the oldest message version supported by this protocol
     */
    @Override
    public int getSupportedVersion()
        {
        return SUPPORTED_VERSION;
        }

    /**
     * Synchronized because the factory cache is a plain HashMap; the lock also ensures that two
     * callers asking for the same version get the same factory instance.
     */
    @Override
    public synchronized MessageFactory getMessageFactory(int nVersion)
        {
        // Only versions 1 through CURRENT_VERSION are accepted, so with CURRENT_VERSION at 1 a
        // request for 0 or 2 throws IllegalArgumentException.
        if (nVersion < SUPPORTED_VERSION || nVersion > CURRENT_VERSION)
            {
            throw new IllegalArgumentException("Unsupported version: " + nVersion);
            }

        FederationMessageFactory factory = f_mapMessageFactory.get(nVersion);

        if (factory == null)
            {
            factory = new FederationMessageFactory(this, nVersion);
            f_mapMessageFactory.put(nVersion, factory);
            }
        return factory;
        }

    // ---- data members ----------------------------------------------------

    /**
     * Registered message factories.
     */
    protected final Map<Integer, FederationMessageFactory> f_mapMessageFactory = new HashMap<>();

    /**
     * The current version supported by this protocol.
     */
    private static final int CURRENT_VERSION = 1;

    /**
     * The oldest version supported by this protocol.
     */
    private static final int SUPPORTED_VERSION = 1;

    }
