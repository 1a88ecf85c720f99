// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events.partition;

import com.tangosol.net.PartitionedService;
import com.tangosol.net.events.EventDispatcher;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface PartitionedServiceDispatcher extends EventDispatcher
    {
    public default PartitionedService getService()
        {
        return null;
        }
    }
