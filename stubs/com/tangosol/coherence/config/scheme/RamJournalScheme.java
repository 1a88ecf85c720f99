// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.scheme;

/**
 * The RAM journal scheme, the default inner scheme of the federation's internal caches.
 */
public class RamJournalScheme
        extends AbstractJournalScheme
    {
    }
