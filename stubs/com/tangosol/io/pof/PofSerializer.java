// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.pof;

import java.io.IOException;

/**
 * Writes and reads the properties of one user type.
 *
 * @param <T>  the user type
 */
public interface PofSerializer<T>
    {
    /**
     * Write the properties of value to out.
     */
    void serialize(PofWriter out, T value) throws IOException;

    /**
     * @return a new value built from the properties in in
     */
    T deserialize(PofReader in) throws IOException;
    }
