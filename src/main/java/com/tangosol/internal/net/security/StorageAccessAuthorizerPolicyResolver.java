package com.tangosol.internal.net.security;

/**
 * Decides whether storage access for a service requires a subject proof.
 */
public interface StorageAccessAuthorizerPolicyResolver
    {
    /**
     * Return {@code true} if the named service requires subject-proof verification for storage access.
     *
     * @param sServiceName  the service name
     *
     * @return {@code true} if subject-proof is required for this service
     */
    boolean isSubjectProofRequired(String sServiceName);
    }
