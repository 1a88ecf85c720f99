// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.scheme;

import com.tangosol.coherence.config.builder.MapBuilder;

/**
 * A scheme that builds the map of a cache.
 */
public interface CachingScheme
        extends MapBuilder
    {
    }
