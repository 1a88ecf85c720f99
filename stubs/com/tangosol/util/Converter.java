// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

/**
 * Converts a value of one type into another.
 *
 * @param <F>  the source type
 * @param <T>  the target type
 */
public interface Converter<F, T>
    {
    /**
     * Convert the value.
     *
     * @param value  the value
     *
     * @return the converted value
     */
    T convert(F value);
    }
