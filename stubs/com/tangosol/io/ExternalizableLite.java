// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A class that writes and reads its own state through DataOutput and DataInput.
 */
public interface ExternalizableLite
    {
    /**
     * Restore this object's state from in.
     */
    void readExternal(DataInput in) throws IOException;

    /**
     * Write this object's state to out.
     */
    void writeExternal(DataOutput out) throws IOException;
    }
