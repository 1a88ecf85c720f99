// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.extractor;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.ValueExtractor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;

/**
 * Applies another extractor to the key of an entry instead of its value.
 */
public class KeyExtractor
        implements ValueExtractor, ExternalizableLite
    {
    /**
     * Construct a KeyExtractor for deserialization.
     */
    public KeyExtractor()
        {
        }

    /**
     * Construct a KeyExtractor.
     *
     * @param extractor  the extractor applied to the key
     */
    public KeyExtractor(ValueExtractor extractor)
        {
        m_extractor = extractor;
        }

    @Override
    public Object extract(Object oKey)
        {
        return m_extractor.extract(oKey);
        }

    @Override
    public Object extractFromEntry(Map.Entry entry)
        {
        return extract(entry.getKey());
        }

    @Override
    public String getCanonicalName()
        {
        return m_extractor.getCanonicalName();
        }

    // ----- serialization --------------------------------------------------

    @Override
    public void readExternal(DataInput in)
            throws IOException
        {
        m_extractor = (ValueExtractor) ExternalizableHelper.readObject(in);
        }

    @Override
    public void writeExternal(DataOutput out)
            throws IOException
        {
        ExternalizableHelper.writeObject(out, m_extractor);
        }

    // ----- data members ---------------------------------------------------

    /**
     * The extractor applied to the key.
     */
    private ValueExtractor m_extractor;
    }
