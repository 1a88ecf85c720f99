// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.pof;

import com.tangosol.io.Evolvable;

/**
 * A PortableObject that reports a version of its serial form.
 */
public interface EvolvablePortableObject
        extends PortableObject, Evolvable
    {
    }
