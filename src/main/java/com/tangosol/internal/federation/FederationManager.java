package com.tangosol.internal.federation;

import com.tangosol.internal.federation.service.FederatedCacheControl;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class FederationManager
    {
    public FederationManager(FederatedCacheControl control)
        {
        }
    public static boolean s_fTraceLogging;
    }
