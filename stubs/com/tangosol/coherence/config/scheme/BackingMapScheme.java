// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.scheme;

import com.tangosol.config.expression.Expression;
import com.tangosol.config.expression.ParameterResolver;

/**
 * The backing map settings of a partitioned service: the inner scheme that builds the maps,
 * and the partitioned and federate-apply-synthetic flags.
 */
public class BackingMapScheme
    {
    /**
     * Create the settings, with no inner scheme.
     */
    public BackingMapScheme()
        {
        }

    /**
     * Return the inner scheme.
     */
    public CachingScheme getInnerScheme()
        {
        return m_schemeInner;
        }

    /**
     * Set the inner scheme.
     */
    public void setInnerScheme(CachingScheme scheme)
        {
        m_schemeInner = scheme;
        }

    /**
     * Return whether the backing maps are partitioned, or the default when not configured.
     */
    public boolean isPartitioned(ParameterResolver resolver, boolean fDefault)
        {
        Expression<Boolean> expr = m_exprPartitioned;

        return expr == null ? fDefault : expr.evaluate(resolver);
        }

    /**
     * Set whether the backing maps are partitioned.
     */
    public void setPartitioned(Expression<Boolean> expr)
        {
        m_exprPartitioned = expr;
        }

    /**
     * Return whether synthetic changes are federated (false when not configured).
     */
    public boolean isFederateApplySynthetic(ParameterResolver resolver)
        {
        Expression<Boolean> expr = m_exprFederateApplySynthetic;

        return expr != null && expr.evaluate(resolver);
        }

    /**
     * Set whether synthetic changes are federated.
     */
    public void setFederateApplySynthetic(Expression<Boolean> expr)
        {
        m_exprFederateApplySynthetic = expr;
        }

    // ----- data members ---------------------------------------------------

    private CachingScheme       m_schemeInner;

    private Expression<Boolean> m_exprPartitioned;

    private Expression<Boolean> m_exprFederateApplySynthetic;
    }
