package com.tangosol.internal.federation.participant;

import com.tangosol.coherence.config.builder.ParameterizedBuilder;
import com.tangosol.net.SocketAddressProvider;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class Participant
    {
    public String getName()
        {
        return null;
        }
    public int getId()
        {
        return 0;
        }
    public Participant.Type getType()
        {
        return null;
        }
    public StateChangeCommand.Action getInitialAction()
        {
        return null;
        }
    public long getConnectTimeoutMillis()
        {
        return 0L;
        }
    public long getConnectRetryTimeoutMillis()
        {
        return 0L;
        }
    public void setConnectRetryTimeoutMillis(long cMillis)
        {
        }
    public long getSendTimeoutMillis()
        {
        return 0L;
        }
    public long getSendIntervalMillis()
        {
        return 0L;
        }
    public long getMaxBandwidth()
        {
        return 0L;
        }
    public int getBatchEntryCount()
        {
        return 0;
        }
    public boolean isSendOldValue()
        {
        return false;
        }
    public String getGeoIp()
        {
        return null;
        }
    public List<?> getEventInterceptorBuilders()
        {
        return null;
        }
    public boolean isDirectConnect(String sDestination)
        {
        return false;
        }
    public ParameterizedBuilder<SocketAddressProvider> getAddressProviderBuilder(String sDestination)
        {
        return null;
        }
    public static enum Type
        {
        CLUSTER, INTERCEPTOR;
        }
    }
