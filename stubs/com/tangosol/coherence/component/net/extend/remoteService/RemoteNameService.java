// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.component.net.extend.remoteService;

import com.tangosol.internal.net.service.extend.remote.DefaultRemoteServiceDependencies;
import com.tangosol.net.Cluster;
import com.tangosol.net.NameService;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class RemoteNameService implements NameService
    {
    public RemoteNameService()
        {
        }
    public void setOperationalContext(Cluster cluster)
        {
        }
    public void setServiceName(String sName)
        {
        }
    public void setDependencies(DefaultRemoteServiceDependencies deps)
        {
        }
    }
