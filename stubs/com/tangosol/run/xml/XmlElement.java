// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.run.xml;

/**
 * An element of an XML configuration; only passed around here.
 */
public interface XmlElement
    {
    }
