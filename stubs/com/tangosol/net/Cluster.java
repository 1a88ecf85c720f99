// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.tangosol.net.management.Registry;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface Cluster
    {
    public default String getClusterName()
        {
        return null;
        }
    public default Registry getManagement()
        {
        return null;
        }
    public default Member getLocalMember()
        {
        return null;
        }
    public default Service getService(String sName)
        {
        return null;
        }
    public default boolean isRunning()
        {
        return false;
        }
    /**
     * The federation settings this cluster was started with (participants and topologies),
     * read by Federation.ensureFederation.
     */
    Properties getFederationSettings();
    }
