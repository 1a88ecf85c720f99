// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.scheme;

import com.tangosol.coherence.config.builder.EvictionPolicyBuilder;
import com.tangosol.coherence.config.builder.UnitCalculatorBuilder;
import com.tangosol.coherence.config.unit.Units;
import com.tangosol.config.expression.Expression;
import com.tangosol.config.expression.LiteralExpression;
import com.tangosol.config.expression.ParameterResolver;

import java.util.Map;

/**
 * A journal scheme. No journal store exists here: its maps are the in-memory maps of
 * {@link LocalScheme}.
 */
public abstract class AbstractJournalScheme
        implements CachingScheme
    {
    /**
     * Return the eviction policy builder (null when none is set).
     */
    public EvictionPolicyBuilder getEvictionPolicyBuilder()
        {
        return m_bldrEvictionPolicy;
        }

    /**
     * Set the eviction policy builder.
     */
    public void setEvictionPolicyBuilder(EvictionPolicyBuilder bldr)
        {
        m_bldrEvictionPolicy = bldr;
        }

    /**
     * Return the high units (zero means no limit).
     */
    public Units getHighUnits(ParameterResolver resolver)
        {
        return m_exprHighUnits.evaluate(resolver);
        }

    /**
     * Set the high units.
     */
    public void setHighUnits(Expression<Units> expr)
        {
        m_exprHighUnits = expr;
        }

    @Override
    public Map realizeMap(ParameterResolver resolver, Dependencies dependencies)
        {
        UnitCalculatorBuilder bldr = m_bldrUnitCalculator;

        return new LocalScheme.LocalMap(bldr != null && "BINARY".equals(bldr.getUnitCalculatorType(resolver)),
                                        getHighUnits(resolver).getUnitCount());
        }

    // ----- data members ---------------------------------------------------

    /**
     * How the maps count units (null: one unit per entry).
     */
    protected UnitCalculatorBuilder m_bldrUnitCalculator;

    private EvictionPolicyBuilder   m_bldrEvictionPolicy;

    private Expression<Units>       m_exprHighUnits = new LiteralExpression<>(new Units("0"));
    }
