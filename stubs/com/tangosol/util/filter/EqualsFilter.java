// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.filter;

import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.util.ValueExtractor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

/**
 * A filter that the extracted value passes if it equals a given value (POF index 1).
 */
public class EqualsFilter
        extends ExtractorFilter
    {
    /**
     * Construct an EqualsFilter for deserialization.
     */
    public EqualsFilter()
        {
        }

    /**
     * Construct an EqualsFilter.
     *
     * @param extractor  the extractor
     * @param oValue     the value to compare with
     */
    public EqualsFilter(ValueExtractor extractor, Object oValue)
        {
        super(extractor);
        m_oValue = oValue;
        }

    @Override
    public boolean evaluateExtracted(Object oExtracted)
        {
        return Objects.equals(oExtracted, m_oValue);
        }

    // ----- serialization --------------------------------------------------

    @Override
    public void readExternal(DataInput in)
            throws IOException
        {
        super.readExternal(in);
        m_oValue = readObject(in);
        }

    @Override
    public void writeExternal(DataOutput out)
            throws IOException
        {
        super.writeExternal(out);
        writeObject(out, m_oValue);
        }

    @Override
    public void readExternal(PofReader in)
            throws IOException
        {
        super.readExternal(in);
        m_oValue = in.readObject(1);
        }

    @Override
    public void writeExternal(PofWriter out)
            throws IOException
        {
        super.writeExternal(out);
        out.writeObject(1, m_oValue);
        }

    // ----- data members ---------------------------------------------------

    /**
     * The value to compare with.
     */
    private Object m_oValue;
    }
