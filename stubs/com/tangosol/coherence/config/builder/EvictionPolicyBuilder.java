// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.builder;

import com.tangosol.coherence.config.ParameterList;
import com.tangosol.config.expression.ParameterResolver;

/**
 * Builds the eviction policy of a map through a custom builder.
 */
public class EvictionPolicyBuilder
        implements ParameterizedBuilder<Object>
    {
    /**
     * Set the builder of the policy.
     */
    public void setCustomBuilder(ParameterizedBuilder<?> bldr)
        {
        m_bldrCustom = bldr;
        }

    /**
     * Build the policy with the custom builder, or return null when none was set.
     */
    @Override
    public Object realize(ParameterResolver resolver, ClassLoader loader, ParameterList listParameters)
        {
        ParameterizedBuilder<?> bldr = m_bldrCustom;

        return bldr == null ? null : bldr.realize(resolver, loader, listParameters);
        }

    // ----- data members ---------------------------------------------------

    private ParameterizedBuilder<?> m_bldrCustom;
    }
