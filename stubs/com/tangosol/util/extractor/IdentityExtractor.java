// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.extractor;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.util.ValueExtractor;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Extracts the object itself.
 */
public class IdentityExtractor
        implements ValueExtractor, ExternalizableLite, PortableObject
    {
    /**
     * Construct an IdentityExtractor; {@link #INSTANCE} serves the callers.
     */
    public IdentityExtractor()
        {
        }

    @Override
    public Object extract(Object o)
        {
        return o;
        }

    /**
     * Return null: the identity names no property.
     */
    @Override
    public String getCanonicalName()
        {
        return null;
        }

    // ----- serialization: no state ----------------------------------------

    @Override
    public void readExternal(DataInput in)
        {
        }

    @Override
    public void writeExternal(DataOutput out)
        {
        }

    @Override
    public void readExternal(PofReader in)
        {
        }

    @Override
    public void writeExternal(PofWriter out)
        {
        }

    // ----- constants ------------------------------------------------------

    public static final IdentityExtractor INSTANCE = new IdentityExtractor();
    }
