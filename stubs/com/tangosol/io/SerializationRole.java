// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io;

/**
 * The role in which the current thread serializes.
 */
public enum SerializationRole
    {
    FEDERATION;

    /**
     * Set the current thread's role until the returned scope is closed.
     *
     * @param role  the role
     *
     * @return the scope that restores the previous role
     */
    public static SerializationRole.Scope setAndClose(SerializationRole role)
        {
        SerializationRole rolePrev = s_tlRole.get();
        s_tlRole.set(role);
        return () -> s_tlRole.set(rolePrev);
        }

    /**
     * @return the current thread's role, or null
     */
    public static SerializationRole current()
        {
        return s_tlRole.get();
        }

    /**
     * Restores the previous role on close.
     */
    public interface Scope
            extends AutoCloseable
        {
        @Override
        void close();
        }

    /**
     * The current thread's role.
     */
    private static final ThreadLocal<SerializationRole> s_tlRole = new ThreadLocal<>();
    }
