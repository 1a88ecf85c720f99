package com.tangosol.internal.federation.service.bus;

/**
 * Thrown when a message cannot be sent because its participant is not connected.
 */
public class DisconnectedException
        extends RuntimeException
    {
    /**
     * Create a DisconnectedException.
     *
     * @param sMessage  the detail message
     */
    public DisconnectedException(String sMessage)
        {
        super(sMessage);
        }
    }
