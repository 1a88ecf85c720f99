package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.internal.storage.Schema;
import com.tangosol.net.Service;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class ServiceContext
    {
    public static ServiceContext getContext(String sServiceName)
        {
        return null;
        }
    public boolean isStorageEnabled()
        {
        return false;
        }
    public Executor getThreadPool()
        {
        return null;
        }
    public String getServiceName()
        {
        return null;
        }
    public XidManager getXidManager()
        {
        return null;
        }
    public Schema getSchema()
        {
        return null;
        }
    public boolean hasOwnershipEnabledMembers()
        {
        return false;
        }
    public Service getService()
        {
        return null;
        }
    }
