package com.tangosol.net.federation;

import com.tangosol.net.FederatedCacheService;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface FederatedServiceLoadBalancer
    {
    public default void init(FederatedCacheService service)
        {
        }
    }
