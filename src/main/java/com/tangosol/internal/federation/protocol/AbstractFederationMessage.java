package com.tangosol.internal.federation.protocol;

import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.io.pof.PortableObject;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public abstract class AbstractFederationMessage implements FederationMessage, PortableObject
    {
    public void setImplVersion(int nVersion)
        {
        }
    public FederatedCacheControl getControl()
        {
        return null;
        }
    public String getParticipantName()
        {
        return null;
        }
    public long getReceivedTimestamp()
        {
        return 0L;
        }
    }
