// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.license;

import com.tangosol.net.PortableRuntimeException;

/**
 * An exception type that the federation POF context registers; nothing here raises it.
 */
public class LicenseException
        extends PortableRuntimeException
    {
    /**
     * Create the exception (for deserialization).
     */
    public LicenseException()
        {
        }
    }
