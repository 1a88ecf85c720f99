// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.security;

/**
 * Decides what an authenticated subject may do.
 */
public interface Authorizer
    {
    }
