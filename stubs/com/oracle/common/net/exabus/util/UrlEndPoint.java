// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.net.exabus.util;

import com.oracle.common.net.exabus.EndPoint;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class UrlEndPoint implements EndPoint
    {
    public String getProtocol()
        {
        return null;
        }
    public SocketAddress getAddress()
        {
        return null;
        }
    }
