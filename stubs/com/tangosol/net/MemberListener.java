// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

/**
 * Notified when members join or leave a service.
 */
public interface MemberListener
    {
    }
