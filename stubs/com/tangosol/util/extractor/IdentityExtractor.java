// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.extractor;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.util.ValueExtractor;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Extracts the object itself.
 */
public class IdentityExtractor
        implements ValueExtractor, ExternalizableLite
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

    // ----- constants ------------------------------------------------------

    /**
     * The shared instance.
     */
    public static final IdentityExtractor INSTANCE = new IdentityExtractor();
    }
