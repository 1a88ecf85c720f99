/*
 * Describes the resolved security settings: an on/off switch, a subject-scoped switch, the
 * identity asserter, identity transformer and authorizer, a model name, and an optional peer proof
 * provider. Implementations must supply every getter except the peer proof provider, which has a
 * default, so implementations without one need not override it.
 */
package com.tangosol.internal.net.security;

import com.tangosol.net.security.Authorizer;
import com.tangosol.net.security.IdentityAsserter;
import com.tangosol.net.security.IdentityTransformer;

/**
 * Supplies the resolved security dependencies.
 */
public interface SecurityDependencies
    {
    /**
     * Return {@code true} if security is enabled.
     *
     * @return {@code true} if security is enabled.
     */
    boolean isEnabled();

    /**
     * Return {@code true} if subject-scoped security is enabled.
     *
     * @return {@code true} if subject-scoped security is enabled
     */
    boolean isSubjectScoped();

    /**
     * Return the identity asserter.
     *
     * @return the identity asserter
     */
    IdentityAsserter getIdentityAsserter();

    /**
     * Return the identity transformer.
     *
     * @return the identity transformer
     */
    IdentityTransformer getIdentityTransformer();

    /**
     * Return the authorizer.
     *
     * @return the authorizer
     */
    Authorizer getAuthorizer();

    /**
     * Return the security model.
     *
     * @return the security model
     */
    String getModel();

    /**
     * Return the local peer proof provider, if configured.
     *
     * @return the local peer proof provider, or {@code null}
     */
    default PeerProofProvider getPeerProofProvider()
        {
        // Default for implementations without a provider; callers must treat null as no peer proof
        // provider being configured.
        return null;
        }
    }
