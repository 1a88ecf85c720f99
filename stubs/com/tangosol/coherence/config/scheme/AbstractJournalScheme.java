// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.scheme;

/**
 * A journal scheme. No journal store exists here: its maps are the in-memory maps of
 * {@link LocalScheme}.
 */
public abstract class AbstractJournalScheme
        extends LocalScheme
    {
    }
