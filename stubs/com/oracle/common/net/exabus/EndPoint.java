// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.net.exabus;

/**
 * An addressable party on a message bus.
 */
public interface EndPoint
    {
    /**
     * @return the canonical name of this end point, e.g. "tmb://127.0.0.1:7574"
     */
    String getCanonicalName();
    }
