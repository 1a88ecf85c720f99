package com.tangosol.internal.federation.journal;

import com.tangosol.internal.federation.service.FederatedCacheControl;

/**
 * The eviction policy of the federation's internal caches: journal records must not be evicted,
 * so reaching the journal cache's high units fails the destinations instead (their records are
 * then collected).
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
        f_control = control;
        }

    /**
     * Called when a cache reached its high units: evict nothing, report the full journal.
     *
     * @param cMaximum  the units the cache should be brought down to
     */
    public void requestEviction(int cMaximum)
        {
        f_control.notifyError(f_control.getJournalCacheHighUnitsErrorDescription());
        }

    /**
     * The control.
     */
    private final FederatedCacheControl f_control;
    }
