package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.coherence.transaction.TransactionId;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class XidSyntheticKey
    {
    public XidSyntheticKey(SyntheticKey key, TransactionId xid)
        {
        }
    public TransactionId getXid()
        {
        return null;
        }
    public Object getKey()
        {
        return null;
        }
    }
