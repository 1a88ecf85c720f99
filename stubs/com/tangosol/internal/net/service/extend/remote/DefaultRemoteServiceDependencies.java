// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.internal.net.service.extend.remote;

import com.tangosol.internal.net.service.peer.initiator.DefaultTcpInitiatorDependencies;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class DefaultRemoteServiceDependencies
    {
    public DefaultRemoteServiceDependencies()
        {
        }
    public void setRemoteClusterName(String sName)
        {
        }
    public void setRemoteServiceName(String sName)
        {
        }
    public void setInitiatorDependencies(DefaultTcpInitiatorDependencies deps)
        {
        }
    }
