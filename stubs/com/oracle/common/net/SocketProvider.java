// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.net;

/**
 * Marker for a provider of sockets; the stand-in bus opens plain TCP sockets itself.
 */
public interface SocketProvider
    {
    }
