// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

/**
 * A listener for the life cycle of a service.
 */
public interface ServiceListener
    {
    }
