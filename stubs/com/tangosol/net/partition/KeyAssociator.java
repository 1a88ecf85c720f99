// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.partition;

import com.tangosol.net.PartitionedService;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface KeyAssociator
    {
    void init(PartitionedService service);
    Object getAssociatedKey(Object oKey);
    }
