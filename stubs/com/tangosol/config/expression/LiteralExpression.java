// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.config.expression;

/**
 * An expression holding a constant value.
 *
 * @param <T>  the type of the value
 */
public class LiteralExpression<T>
        implements Expression<T>
    {
    /**
     * Create the expression for a value.
     */
    public LiteralExpression(T value)
        {
        f_value = value;
        }

    /**
     * Return the value; the resolver is not used.
     */
    public T evaluate(ParameterResolver resolver)
        {
        return f_value;
        }

    @Override
    public String toString()
        {
        return String.valueOf(f_value);
        }

    // ----- data members ---------------------------------------------------

    private final T f_value;
    }
