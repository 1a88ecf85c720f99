// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io;

/**
 * The role in which the current thread serializes.
 */
public enum SerializationRole
    {
    FEDERATION;

    /**
     * Enter the role for the block the returned scope closes; nothing here serializes by role,
     * so this stand-in keeps no role.
     *
     * @param role  the role
     *
     * @return the scope that ends the role
     */
    public static SerializationRole.Scope setAndClose(SerializationRole role)
        {
        return () -> {};
        }

    /**
     * Ends the role on close.
     */
    public interface Scope
            extends AutoCloseable
        {
        @Override
        void close();
        }
    }
