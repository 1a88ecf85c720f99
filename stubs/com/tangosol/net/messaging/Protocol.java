// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.messaging;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface Protocol
    {
    String getName();
    int getCurrentVersion();
    int getSupportedVersion();
    Protocol.MessageFactory getMessageFactory(int nVersion);
    public static interface MessageFactory
        {
        Protocol getProtocol();
        int getVersion();
        Message createMessage(int nType);
        }
    }
