package com.tangosol.internal.federation.journal;

import com.tangosol.internal.federation.service.FederatedCacheControl;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class JournalCacheEvictionPolicy
    {
    public JournalCacheEvictionPolicy(FederatedCacheControl control)
        {
        }
    }
