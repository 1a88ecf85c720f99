// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config;

/**
 * The explicit parameters handed to a builder; none are passed here.
 */
public interface ParameterList
    {
    }
