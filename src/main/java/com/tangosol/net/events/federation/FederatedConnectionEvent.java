package com.tangosol.net.events.federation;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface FederatedConnectionEvent extends com.tangosol.net.events.Event<FederatedConnectionEvent.Type>
    {
    public default String getParticipantName()
        {
        return null;
        }
    public static enum Type
        {
        CONNECTING, DISCONNECTED, BACKLOG_EXCESSIVE, BACKLOG_NORMAL, ERROR;
        }
    }
