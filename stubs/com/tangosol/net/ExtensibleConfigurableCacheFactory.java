// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.tangosol.coherence.config.CacheConfig;
import com.tangosol.coherence.config.builder.MapBuilder;
import com.tangosol.coherence.config.scheme.CachingScheme;
import com.tangosol.config.expression.ParameterResolver;
import com.tangosol.net.cache.TypeAssertion;
import com.tangosol.net.events.InterceptorRegistry;
import com.tangosol.util.ResourceRegistry;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class ExtensibleConfigurableCacheFactory implements ConfigurableCacheFactory
    {
    public static ClassLoader getContextClassLoader()
        {
        return null;
        }
    public ParameterResolver createParameterResolver(ClassLoader loader, BackingMapManagerContext ctx)
        {
        return null;
        }
    public InterceptorRegistry getInterceptorRegistry()
        {
        return null;
        }
    public <K, V> NamedCache<K, V> ensureTypedCache(String sName, ClassLoader loader, TypeAssertion<K, V> assertion)
        {
        return null;
        }
    public ResourceRegistry getResourceRegistry()
        {
        return null;
        }
    public CacheConfig getCacheConfig()
        {
        return null;
        }
    public static class Manager implements BackingMapManager
        {
        public Manager(ExtensibleConfigurableCacheFactory factory)
            {
            }
        public void init(BackingMapManagerContext context)
            {
            }
        public Map instantiateBackingMap(String sName)
            {
            return null;
            }
        public Map instantiateBackupMap(String sName)
            {
            return null;
            }
        public void releaseBackingMap(String sName, Map map)
            {
            }
        public boolean isBackingMapPersistent(String sName, boolean fSnapshot)
            {
            return false;
            }
        public boolean isBackingMapPersistent(String sName)
            {
            return false;
            }
        public BackingMapManagerContext getContext()
            {
            return null;
            }
        public ExtensibleConfigurableCacheFactory getCacheFactory()
            {
            return null;
            }
        public ParameterResolver getResolver(String sCacheName)
            {
            return null;
            }
        public Map getBackingMap(String sName)
            {
            return null;
            }
        public void setBackingMap(String sName, Map map)
            {
            }
        public Map instantiatePartitionedBackingMap(MapBuilder bldrMap, ParameterResolver resolver, MapBuilder.Dependencies dependencies, CachingScheme scheme)
            {
            return null;
            }
        public CachingScheme findCachingScheme(String sCacheName)
            {
            return null;
            }
        }
    public static class PartitionedBackingMapManager implements BackingMapManager
        {
        public PartitionedBackingMapManager(ExtensibleConfigurableCacheFactory factory, MapBuilder.Dependencies dependencies, ParameterResolver resolver, CachingScheme scheme)
            {
            }
        public void init(BackingMapManagerContext context)
            {
            }
        }
    }
