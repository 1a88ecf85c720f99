// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import java.util.Map;

/**
 * Extracts a value from an object, or from an entry.
 */
public interface ValueExtractor
    {
    /**
     * Extract from the object.
     *
     * @param o  the object
     *
     * @return the extracted value
     */
    Object extract(Object o);

    /**
     * Return the name of the extracted value.
     *
     * @return the canonical name
     */
    String getCanonicalName();

    /**
     * Extract from the entry; by default from its value.
     *
     * @param entry  the entry
     *
     * @return the extracted value
     */
    default Object extractFromEntry(Map.Entry entry)
        {
        return extract(entry.getValue());
        }
    }
