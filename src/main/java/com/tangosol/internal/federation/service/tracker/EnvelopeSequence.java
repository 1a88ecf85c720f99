package com.tangosol.internal.federation.service.tracker;

import com.tangosol.internal.federation.service.FederatedCacheControl;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class EnvelopeSequence
    {
    public EnvelopeSequence(FederatedCacheControl control)
        {
        }
    public long getLatestCommitted(int nPid)
        {
        return 0L;
        }
    public long getInitialEnvelopeId(int nPid)
        {
        return 0L;
        }
    public void setInitialEnvelopeId(int nPid, long nId)
        {
        }
    public void advanceLatestCommitted(int nPid, long nId)
        {
        }
    public void clearPartition(int nPid)
        {
        }
    public String getVerboseState()
        {
        return null;
        }
    }
