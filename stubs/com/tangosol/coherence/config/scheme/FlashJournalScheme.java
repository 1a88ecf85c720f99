// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.scheme;

/**
 * The flash journal scheme; without a flash store here its maps are in memory too.
 */
public class FlashJournalScheme
        extends AbstractJournalScheme
    {
    }
