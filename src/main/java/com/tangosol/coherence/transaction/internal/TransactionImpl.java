package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.internal.storage.Session;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class TransactionImpl implements Transaction
    {
    public TransactionImpl(SimpleXid xid, Session session, boolean fFlag1, boolean fFlag2, ServiceContext context)
        {
        }
    }
