// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.scheme;

import com.tangosol.net.BackingMapManager;
import com.tangosol.net.ConfigurableCacheFactory;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class DistributedScheme implements CachingScheme
    {
    public String getServiceType()
        {
        return null;
        }
    public BackingMapManager realizeBackingMapManager(ConfigurableCacheFactory ccf)
        {
        return null;
        }
    protected void validate()
        {
        }
    public String getServiceName()
        {
        return null;
        }
    public BackingMapScheme getBackingMapScheme()
        {
        return null;
        }
    public String getSchemeName()
        {
        return null;
        }
    }
