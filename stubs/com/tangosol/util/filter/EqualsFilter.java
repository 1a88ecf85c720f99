// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.filter;

import com.tangosol.util.ValueExtractor;

import java.util.Objects;

/**
 * A filter that the extracted value passes if it equals a given value.
 */
public class EqualsFilter
        extends ExtractorFilter
    {
    /**
     * Construct an EqualsFilter.
     *
     * @param extractor  the extractor
     * @param oValue     the value to compare with
     */
    public EqualsFilter(ValueExtractor extractor, Object oValue)
        {
        super(extractor);
        f_oValue = oValue;
        }

    @Override
    public boolean evaluateExtracted(Object oExtracted)
        {
        return Objects.equals(oExtracted, f_oValue);
        }

    // ----- data members ---------------------------------------------------

    /**
     * The value to compare with.
     */
    private final Object f_oValue;
    }
