// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.scheme;

import com.tangosol.coherence.config.builder.EvictionPolicyBuilder;
import com.tangosol.coherence.config.builder.UnitCalculatorBuilder;
import com.tangosol.coherence.config.unit.Units;
import com.tangosol.config.expression.Expression;
import com.tangosol.config.expression.LiteralExpression;
import com.tangosol.config.expression.ParameterResolver;
import com.tangosol.net.cache.BinaryMemoryCalculator;
import com.tangosol.net.cache.ConfigurableCacheMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A scheme of in-memory maps that count their units against configured high units (no entry is
 * evicted here).
 */
public class LocalScheme
        implements CachingScheme
    {
    /**
     * Return how the maps count units (null when not set).
     */
    public UnitCalculatorBuilder getUnitCalculatorBuilder()
        {
        return m_bldrUnitCalculator;
        }

    /**
     * Set how the maps count units.
     */
    public void setUnitCalculatorBuilder(UnitCalculatorBuilder bldr)
        {
        m_bldrUnitCalculator = bldr;
        }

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

        return new LocalMap(bldr != null && "BINARY".equals(bldr.getUnitCalculatorType(resolver)),
                            getHighUnits(resolver).getUnitCount());
        }

    // ----- inner class: LocalMap ------------------------------------------

    /**
     * A concurrent map that reports its units: entries, or bytes of keys and values when binary.
     */
    public static class LocalMap
            extends ConcurrentHashMap
            implements ConfigurableCacheMap
        {
        /**
         * Create the map.
         *
         * @param fBinary     whether units are bytes
         * @param cHighUnits  the high units (zero means no limit)
         */
        public LocalMap(boolean fBinary, long cHighUnits)
            {
            f_fBinary    = fBinary;
            f_cHighUnits = (int) Math.min(cHighUnits, Integer.MAX_VALUE);
            }

        @Override
        public int getUnits()
            {
            if (!f_fBinary)
                {
                return size();
                }

            long cb = 0L;
            for (Object o : entrySet())
                {
                Map.Entry entry = (Map.Entry) o;
                cb += BinaryMemoryCalculator.INSTANCE.sizeOf(entry.getKey())
                      + BinaryMemoryCalculator.INSTANCE.sizeOf(entry.getValue());
                }
            return (int) Math.min(cb, Integer.MAX_VALUE);
            }

        @Override
        public int getHighUnits()
            {
            return f_cHighUnits;
            }

        /**
         * Return the low units: three quarters of the high units.
         */
        @Override
        public int getLowUnits()
            {
            return (int) (f_cHighUnits * 3L / 4);
            }

        @Override
        public int getUnitFactor()
            {
            return 1;
            }

        // ----- data members -----------------------------------------------

        private final boolean f_fBinary;

        private final int     f_cHighUnits;
        }

    // ----- data members ---------------------------------------------------

    private UnitCalculatorBuilder m_bldrUnitCalculator;

    private EvictionPolicyBuilder m_bldrEvictionPolicy;

    private Expression<Units>     m_exprHighUnits = new LiteralExpression<>(new Units("0"));
    }
