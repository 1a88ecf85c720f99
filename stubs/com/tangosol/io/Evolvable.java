// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io;

/**
 * A class whose serial form carries a version.
 */
public interface Evolvable
    {
    /**
     * @return the version of this implementation's serial form
     */
    int getImplVersion();
    }
