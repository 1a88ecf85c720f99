// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.messaging;

/**
 * A versioned set of message types.
 */
public interface Protocol
    {
    /**
     * @return the protocol name
     */
    String getName();

    /**
     * @return the newest version supported
     */
    int getCurrentVersion();

    /**
     * @return the oldest version supported
     */
    int getSupportedVersion();

    /**
     * @param nVersion  the protocol version
     *
     * @return the factory of messages of that version
     */
    Protocol.MessageFactory getMessageFactory(int nVersion);

    // ----- inner interface: MessageFactory --------------------------------

    /**
     * Creates the messages of one protocol version.
     */
    interface MessageFactory
        {
        /**
         * @return the protocol
         */
        Protocol getProtocol();

        /**
         * @return the protocol version
         */
        int getVersion();

        /**
         * @param nType  the message type identifier
         *
         * @return a new message of that type
         */
        Message createMessage(int nType);
        }
    }
