// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import java.net.InetSocketAddress;

/**
 * Supplies the local address (and port, 0 for an ephemeral one) that a service binds to.
 */
public interface AddressProvider
    {
    /**
     * @return the next address to use, or null if there is none
     */
    InetSocketAddress getNextAddress();
    }
