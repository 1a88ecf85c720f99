package com.tangosol.internal.federation.protocol;

import com.oracle.common.base.Continuation;
import com.oracle.common.net.exabus.EndPoint;
import com.tangosol.internal.federation.service.FederatedCacheControl;
import com.tangosol.net.messaging.Message;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface FederationMessage extends com.tangosol.net.messaging.Message
    {
    public default EndPoint getEndPoint()
        {
        return null;
        }
    public default void setEndPoint(EndPoint endPoint)
        {
        }
    public default void setControl(FederatedCacheControl control)
        {
        }
    public default void setParticipantName(String sParticipant)
        {
        }
    public default void setMessageLength(long cb)
        {
        }
    public default void setReceivedTimestamp(long ldt)
        {
        }
    public default void process(Continuation<com.tangosol.net.messaging.Message> continuation)
        {
        }
    }
