package com.tangosol.coherence.transaction.internal;

import com.tangosol.net.Cluster;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class ClusterWrapper implements Cluster
    {
    public ClusterWrapper(Cluster cluster)
        {
        }
    public Properties getFederationSettings()
        {
        return null;
        }
    }
