package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.coherence.transaction.internal.storage.Session;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface Transaction
    {
    public default void setCommitVersion(long lVersion)
        {
        }
    public default void commit()
        {
        }
    public default void rollback()
        {
        }
    public default TransactionId getXid()
        {
        return null;
        }
    public default Session getSession()
        {
        return null;
        }
    }
