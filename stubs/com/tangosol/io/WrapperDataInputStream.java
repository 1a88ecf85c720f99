// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * A DataInput that also carries the ClassLoader for the classes it reads.
 */
public class WrapperDataInputStream
        extends DataInputStream
    {
    /**
     * Wrap the given DataInput.
     *
     * @param in      the input to read from, an InputStream
     * @param loader  the loader for deserialized classes, or null
     */
    public WrapperDataInputStream(DataInput in, ClassLoader loader)
        {
        super((InputStream) in);
        f_loader = loader;
        }

    /**
     * @return the loader for deserialized classes
     */
    public ClassLoader getClassLoader()
        {
        return f_loader == null ? getClass().getClassLoader() : f_loader;
        }

    // ----- data members ---------------------------------------------------

    /**
     * The loader for deserialized classes.
     */
    private final ClassLoader f_loader;
    }
