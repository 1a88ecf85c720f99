// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.builder;

import com.tangosol.config.expression.Expression;
import com.tangosol.config.expression.LiteralExpression;
import com.tangosol.config.expression.ParameterResolver;

/**
 * Names how a map counts units: "FIXED" (one per entry, the default) or "BINARY" (bytes).
 */
public class UnitCalculatorBuilder
    {
    /**
     * Return the calculator type.
     */
    public String getUnitCalculatorType(ParameterResolver resolver)
        {
        return m_exprType.evaluate(resolver);
        }

    /**
     * Set the calculator type.
     */
    public void setUnitCalculatorType(Expression<String> expr)
        {
        m_exprType = expr;
        }

    // ----- data members ---------------------------------------------------

    private Expression<String> m_exprType = new LiteralExpression<>("FIXED");
    }
