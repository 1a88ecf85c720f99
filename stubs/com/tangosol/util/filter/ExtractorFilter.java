// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.filter;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.ValueExtractor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;

/**
 * A filter that tests the value its extractor takes from the object or entry. Its POF state is
 * the extractor at index 0.
 */
public abstract class ExtractorFilter
        extends ExternalizableHelper
        implements EntryFilter, ExternalizableLite, PortableObject
    {
    /**
     * Construct an ExtractorFilter for deserialization.
     */
    public ExtractorFilter()
        {
        }

    /**
     * Construct an ExtractorFilter.
     *
     * @param extractor  the extractor
     */
    public ExtractorFilter(ValueExtractor extractor)
        {
        m_extractor = extractor;
        }

    /**
     * Test the extracted value.
     *
     * @param oExtracted  the extracted value
     *
     * @return true if it passes
     */
    public abstract boolean evaluateExtracted(Object oExtracted);

    @Override
    public boolean evaluate(Object o)
        {
        return evaluateExtracted(m_extractor.extract(o));
        }

    @Override
    public boolean evaluateEntry(Map.Entry entry)
        {
        return evaluateExtracted(m_extractor.extractFromEntry(entry));
        }

    // ----- serialization --------------------------------------------------

    @Override
    public void readExternal(DataInput in)
            throws IOException
        {
        m_extractor = (ValueExtractor) readObject(in);
        }

    @Override
    public void writeExternal(DataOutput out)
            throws IOException
        {
        writeObject(out, m_extractor);
        }

    @Override
    public void readExternal(PofReader in)
            throws IOException
        {
        m_extractor = in.readObject(0);
        }

    @Override
    public void writeExternal(PofWriter out)
            throws IOException
        {
        out.writeObject(0, m_extractor);
        }

    // ----- data members ---------------------------------------------------

    /**
     * The extractor.
     */
    private ValueExtractor m_extractor;
    }
