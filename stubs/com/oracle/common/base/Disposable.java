// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.base;

/**
 * A resource that must be released once used.
 */
public interface Disposable
    {
    /**
     * Release the resource.
     */
    void dispose();
    }
