// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.security;

/**
 * Turns a subject into an identity token.
 */
public interface IdentityTransformer
    {
    }
