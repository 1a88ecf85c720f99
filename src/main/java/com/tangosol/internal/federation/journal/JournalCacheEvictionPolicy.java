package com.tangosol.internal.federation.journal;

import com.tangosol.internal.federation.service.FederatedCacheControl;

/**
 * The eviction policy of the federation's internal caches: it evicts nothing, as a journal record
 * must stay until every destination has acknowledged it.
 */
public class JournalCacheEvictionPolicy
    {
    /**
     * Construct the policy.
     *
     * @param control  the control of the federated service
     */
    public JournalCacheEvictionPolicy(FederatedCacheControl control)
        {
        }
    }
