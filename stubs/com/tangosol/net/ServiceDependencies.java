// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

/**
 * The configuration of a service.
 */
public interface ServiceDependencies
    {
    }
