// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.pof;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * A DataOutput whose bytes go to a POF stream; ExternalizableLite forms reject it.
 */
public class PofOutputStream
        extends DataOutputStream
    {
    /**
     * Construct a stream over out.
     */
    public PofOutputStream(OutputStream out)
        {
        super(out);
        }
    }
