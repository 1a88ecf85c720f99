// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.messaging;

import com.tangosol.net.PortableRuntimeException;

/**
 * Signals a failure of a connection; serialized with its message only.
 */
public class ConnectionException
        extends PortableRuntimeException
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Construct an exception (used by deserialization).
     */
    public ConnectionException()
        {
        }

    /**
     * Construct an exception.
     *
     * @param sMessage  the detail message
     */
    public ConnectionException(String sMessage)
        {
        super(sMessage);
        }
    }
