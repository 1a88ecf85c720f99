// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io;

/**
 * Base of Evolvable classes; subclasses supply getImplVersion.
 */
public abstract class AbstractEvolvable
        implements Evolvable
    {
    }
