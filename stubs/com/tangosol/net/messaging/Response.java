// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.messaging;

/**
 * The answer to a Request.
 */
public interface Response
        extends Message
    {
    /**
     * @return the identifier of the request this answers
     */
    long getRequestId();

    /**
     * @return true if the request failed
     */
    boolean isFailure();

    /**
     * @return the result, or the failure description
     */
    Object getResult();
    }
