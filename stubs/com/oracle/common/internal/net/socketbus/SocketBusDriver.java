// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.internal.net.socketbus;

import com.oracle.common.io.BufferManager;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class SocketBusDriver
    {
    public static class DefaultDependencies
        {
        public static final BufferManager DEFAULT_BUFFER_MANAGER = null;
        }
    }
