// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

/**
 * Describes a service.
 */
public interface ServiceInfo
    {
    /**
     * @return the service name
     */
    String getServiceName();

    /**
     * @return the service type
     */
    String getServiceType();
    }
