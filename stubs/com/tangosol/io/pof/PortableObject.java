// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.pof;

import java.io.IOException;

/**
 * A class that writes and reads its own indexed properties.
 */
public interface PortableObject
    {
    /**
     * Restore this object's state from the properties in in; by default it has none.
     */
    default void readExternal(PofReader in) throws IOException
        {
        }

    /**
     * Write this object's state as properties to out; by default it has none.
     */
    default void writeExternal(PofWriter out) throws IOException
        {
        }
    }
