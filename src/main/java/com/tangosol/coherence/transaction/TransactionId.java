package com.tangosol.coherence.transaction;

/**
 * The identity of a transaction.
 */
public interface TransactionId
    {
    /**
     * Return the numeric id of the transaction, unique within its service.
     *
     * @return the transaction id
     */
    long getId();
    }
