package com.tangosol.net.federation;

import com.tangosol.net.FederatedCacheService;

/**
 * A load balancer of a federated cache service, initialised once with the service.
 */
public interface FederatedServiceLoadBalancer
    {
    /**
     * Initialise the load balancer.
     *
     * @param service  the federated cache service
     */
    void init(FederatedCacheService service);
    }
