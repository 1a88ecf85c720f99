// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.oracle.common.net.SocketProvider;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class SocketProviderFactory
    {
    public static final SocketProvider DEFAULT_SOCKET_PROVIDER = null;
    }
