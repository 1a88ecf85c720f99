// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

/**
 * A request was refused by policy.
 */
public class RequestPolicyException
        extends RuntimeException
    {
    /**
     * @param sMsg  the reason
     */
    public RequestPolicyException(String sMsg)
        {
        super(sMsg);
        }
    }
