// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.builder;

/**
 * Names the eviction policy of a map through a custom builder; the stand-in maps evict nothing,
 * so no policy is ever built.
 */
public class EvictionPolicyBuilder
    {
    /**
     * Set the builder of the policy.
     */
    public void setCustomBuilder(ParameterizedBuilder<?> bldr)
        {
        }
    }
