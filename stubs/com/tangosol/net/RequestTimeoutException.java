// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

/**
 * A request did not complete in time.
 */
public class RequestTimeoutException
        extends PortableRuntimeException
    {
    /**
     * Construct a RequestTimeoutException (for POF).
     */
    public RequestTimeoutException()
        {
        }

    /**
     * @param sMsg  the reason
     */
    public RequestTimeoutException(String sMsg)
        {
        super(sMsg);
        }

    /**
     * @param sMsg   the reason
     * @param cause  the cause
     */
    public RequestTimeoutException(String sMsg, Throwable cause)
        {
        super(sMsg, cause);
        }
    }
