package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.TransactionId;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class SimpleXid implements TransactionId
    {
    public SimpleXid(long lXid)
        {
        }
    public long getBlockId()
        {
        return 0L;
        }
    }
