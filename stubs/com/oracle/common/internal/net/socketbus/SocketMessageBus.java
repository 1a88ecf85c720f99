// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.internal.net.socketbus;

import com.oracle.common.net.exabus.EndPoint;
import com.oracle.common.net.exabus.MessageBus;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class SocketMessageBus implements MessageBus
    {
    public Set<EndPoint> getPeerEndPoints()
        {
        return null;
        }
    }
