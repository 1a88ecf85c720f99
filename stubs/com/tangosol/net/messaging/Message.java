// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.messaging;

/**
 * A message exchanged between services.
 */
public interface Message
    {
    /**
     * @return the message type identifier
     */
    int getTypeId();
    }
