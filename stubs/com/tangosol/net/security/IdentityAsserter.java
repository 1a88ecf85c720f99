// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.security;

/**
 * Turns an identity token into a subject.
 */
public interface IdentityAsserter
    {
    }
