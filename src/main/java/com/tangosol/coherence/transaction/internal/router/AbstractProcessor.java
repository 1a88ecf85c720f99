package com.tangosol.coherence.transaction.internal.router;

/**
 * The base of the processors that route operations to the members that run them.
 */
public abstract class AbstractProcessor
    {
    /**
     * The record, kept on the member that routed it, of one invocation of an operation.
     */
    public static class InvocationRecord
        {
        }
    }
