// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import java.net.SocketAddress;

/**
 * Supplies the addresses of a remote party, one at a time.
 */
public interface SocketAddressProvider
    {
    /**
     * @return the next address, or null when the addresses are exhausted
     */
    SocketAddress getNextAddress();
    }
