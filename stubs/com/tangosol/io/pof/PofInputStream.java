// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.pof;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * A DataInput whose bytes come from a POF stream; ExternalizableLite forms reject it.
 */
public class PofInputStream
        extends DataInputStream
    {
    /**
     * Construct a stream over in.
     */
    public PofInputStream(InputStream in)
        {
        super(in);
        }
    }
