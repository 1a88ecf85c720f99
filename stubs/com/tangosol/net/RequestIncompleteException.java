// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

/**
 * A request completed only in part.
 */
public class RequestIncompleteException
        extends PortableRuntimeException
    {
    /**
     * Construct a RequestIncompleteException (for POF).
     */
    public RequestIncompleteException()
        {
        }
    }
