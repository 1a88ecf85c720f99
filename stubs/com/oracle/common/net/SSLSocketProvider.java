// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.net;

/**
 * A provider of secure sockets; it selects the "tmbs" bus name (the stand-in bus does not
 * encrypt).
 */
public class SSLSocketProvider
        implements SocketProvider
    {
    }
