// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.tangosol.coherence.config.CacheConfig;
import com.tangosol.coherence.config.CacheMapping;
import com.tangosol.coherence.config.ResolvableParameterList;
import com.tangosol.coherence.config.builder.MapBuilder;
import com.tangosol.coherence.config.scheme.CachingScheme;
import com.tangosol.coherence.config.scheme.DistributedScheme;
import com.tangosol.config.expression.ParameterResolver;
import com.tangosol.net.cache.TypeAssertion;
import com.tangosol.net.events.EventDispatcher;
import com.tangosol.net.events.EventDispatcherRegistry;
import com.tangosol.net.events.EventInterceptor;
import com.tangosol.net.events.InterceptorRegistry;
import com.tangosol.net.events.internal.InterceptorManager;
import com.tangosol.util.Base;
import com.tangosol.util.ResourceRegistry;
import com.tangosol.util.SimpleResourceRegistry;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cache factory of a member, set up by the server instead of from a configuration file: it
 * is given the schemes ({@link #registerScheme}), the cache mappings (through
 * {@code getCacheConfig().getCacheMappingRegistry()}; every cache used, the federation's
 * internal ones included, needs a mapping to a registered scheme's name) and the cache services
 * ({@link #registerCacheService}). It holds the interceptor registry of the member.
 */
public class ExtensibleConfigurableCacheFactory
        implements ConfigurableCacheFactory
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Create the factory, with no schemes, mappings or services.
     */
    public ExtensibleConfigurableCacheFactory()
        {
        f_registryResources.registerResource(InterceptorManager.class, f_registryEvents);
        }

    // ----- registration ---------------------------------------------------

    /**
     * Register a scheme; cache mappings name it by its scheme name.
     */
    public void registerScheme(DistributedScheme scheme)
        {
        f_listSchemes.add(scheme);
        }

    /**
     * Register the running cache service of a scheme's service name.
     */
    public void registerCacheService(String sServiceName, CacheService service)
        {
        f_mapServices.put(sServiceName, service);
        }

    /**
     * Return the scheme mapped to the cache name, or null when none is.
     */
    public DistributedScheme findScheme(String sCacheName)
        {
        CacheMapping mapping = f_config.getCacheMappingRegistry().findCacheMapping(sCacheName);

        if (mapping != null)
            {
            for (DistributedScheme scheme : f_listSchemes)
                {
                if (Objects.equals(scheme.getSchemeName(), mapping.getSchemeName()))
                    {
                    return scheme;
                    }
                }
            }
        return null;
        }

    // ----- ExtensibleConfigurableCacheFactory methods ---------------------

    /**
     * Return the class loader of the current thread (or of this class, when it has none).
     */
    public static ClassLoader getContextClassLoader()
        {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();

        return loader == null ? ExtensibleConfigurableCacheFactory.class.getClassLoader() : loader;
        }

    /**
     * Return a resolver for the builders of a service's caches; no stand-in resolves parameters.
     */
    public ParameterResolver createParameterResolver(ClassLoader loader, BackingMapManagerContext ctx)
        {
        return new ResolvableParameterList();
        }

    /**
     * Return the interceptor registry; it is an {@link EventDispatcherRegistry} too.
     */
    public InterceptorRegistry getInterceptorRegistry()
        {
        return f_registryEvents;
        }

    /**
     * Return the cache of the name from the service of the scheme it is mapped to.
     *
     * @throws IllegalArgumentException  if no scheme is mapped to the name
     * @throws IllegalStateException     if the scheme's service is not registered
     */
    public <K, V> NamedCache<K, V> ensureTypedCache(String sName, ClassLoader loader, TypeAssertion<K, V> assertion)
        {
        DistributedScheme scheme = findScheme(sName);

        if (scheme == null)
            {
            throw new IllegalArgumentException("No scheme is mapped to the cache " + sName);
            }

        CacheService service = f_mapServices.get(scheme.getServiceName());

        if (service == null)
            {
            throw new IllegalStateException("The service " + scheme.getServiceName() + " is not running");
            }
        return service.ensureCache(sName, loader);
        }

    /**
     * Return the resource registry; it holds the {@link InterceptorManager}.
     */
    public ResourceRegistry getResourceRegistry()
        {
        return f_registryResources;
        }

    /**
     * Return the cache configuration.
     */
    public CacheConfig getCacheConfig()
        {
        return f_config;
        }

    // ----- inner class: Manager -------------------------------------------

    /**
     * The backing map manager of a partitioned service of the factory.
     */
    public static class Manager
            implements BackingMapManager
        {
        /**
         * Create the manager.
         */
        public Manager(ExtensibleConfigurableCacheFactory factory)
            {
            f_factory = factory;
            }

        /**
         * Initialize the manager with the service's context.
         */
        public void init(BackingMapManagerContext context)
            {
            m_context = context;
            }

        /**
         * Build the backing map of a cache with the scheme it is mapped to.
         */
        public Map instantiateBackingMap(String sName)
            {
            BackingMapManagerContext ctx  = getContext();
            MapBuilder.Dependencies  deps = new MapBuilder.Dependencies(f_factory, ctx, ctx.getClassLoader(), sName,
                    ctx.getCacheService().getInfo().getServiceType());
            Map                      map  = findCachingScheme(sName).realizeMap(getResolver(sName), deps);

            setBackingMap(sName, map);
            return map;
            }

        /**
         * Build the backup map of a cache: an in-memory map.
         */
        public Map instantiateBackupMap(String sName)
            {
            return new ConcurrentHashMap();
            }

        /**
         * Release the backing map of a cache.
         */
        public void releaseBackingMap(String sName, Map map)
            {
            f_mapBackingMaps.remove(sName, map);
            }

        /**
         * Return whether the backing map is persistent; snapshots are not distinguished here.
         */
        public boolean isBackingMapPersistent(String sName, boolean fSnapshot)
            {
            return isBackingMapPersistent(sName);
            }

        /**
         * Return whether the backing map is persistent: no backing map is, here.
         */
        public boolean isBackingMapPersistent(String sName)
            {
            return false;
            }

        /**
         * Return the service's context (null before init).
         */
        public BackingMapManagerContext getContext()
            {
            return m_context;
            }

        @Override
        public ExtensibleConfigurableCacheFactory getCacheFactory()
            {
            return f_factory;
            }

        /**
         * Return the resolver for the builders of a cache.
         */
        public ParameterResolver getResolver(String sCacheName)
            {
            return f_factory.createParameterResolver(null, m_context);
            }

        /**
         * Return the backing map of a cache, or null when it is not instantiated.
         */
        public Map getBackingMap(String sName)
            {
            return f_mapBackingMaps.get(sName);
            }

        /**
         * Record the backing map of a cache.
         */
        public void setBackingMap(String sName, Map map)
            {
            f_mapBackingMaps.put(sName, map);
            }

        /**
         * Build a partitioned backing map; here one map holds every partition.
         */
        public Map instantiatePartitionedBackingMap(MapBuilder bldrMap, ParameterResolver resolver,
                MapBuilder.Dependencies dependencies, CachingScheme scheme)
            {
            return bldrMap.realizeMap(resolver, dependencies);
            }

        /**
         * Return the scheme mapped to a cache name (null when none is).
         */
        public CachingScheme findCachingScheme(String sCacheName)
            {
            return f_factory.findScheme(sCacheName);
            }

        // ----- data members -----------------------------------------------

        private final ExtensibleConfigurableCacheFactory f_factory;

        private final Map<String, Map>                   f_mapBackingMaps = new ConcurrentHashMap<>();

        private volatile BackingMapManagerContext        m_context;
        }

    // ----- inner class: PartitionedBackingMapManager ----------------------

    /**
     * The manager of the partition maps of a partitioned backing map: each is built by the
     * scheme.
     */
    public static class PartitionedBackingMapManager
            implements BackingMapManager
        {
        /**
         * Create the manager.
         */
        public PartitionedBackingMapManager(ExtensibleConfigurableCacheFactory factory,
                MapBuilder.Dependencies dependencies, ParameterResolver resolver, CachingScheme scheme)
            {
            f_factory      = factory;
            f_dependencies = dependencies;
            f_resolver     = resolver;
            f_scheme       = scheme;
            }

        /**
         * The partition maps need nothing of the service's context.
         */
        public void init(BackingMapManagerContext context)
            {
            }

        @Override
        public ExtensibleConfigurableCacheFactory getCacheFactory()
            {
            return f_factory;
            }

        @Override
        public Map instantiateBackingMap(String sName)
            {
            return f_scheme.realizeMap(f_resolver, f_dependencies);
            }

        @Override
        public void releaseBackingMap(String sName, Map map)
            {
            }

        // ----- data members -----------------------------------------------

        private final ExtensibleConfigurableCacheFactory f_factory;

        private final MapBuilder.Dependencies            f_dependencies;

        private final ParameterResolver                  f_resolver;

        private final CachingScheme                      f_scheme;
        }

    // ----- inner class: EventRegistry -------------------------------------

    /**
     * The interceptor registry, dispatcher registry and interceptor manager of the factory.
     */
    public static class EventRegistry
            implements InterceptorRegistry, EventDispatcherRegistry, InterceptorManager
        {
        @Override
        public synchronized void registerEventInterceptor(String sIdentifier, EventInterceptor<?> interceptor)
            {
            if (f_mapInterceptors.putIfAbsent(sIdentifier, interceptor) == null)
                {
                for (EventDispatcher dispatcher : f_setDispatchers)
                    {
                    dispatcher.addEventInterceptor(sIdentifier, interceptor, null);
                    }
                }
            }

        @Override
        public synchronized void registerEventDispatcher(EventDispatcher dispatcher)
            {
            if (f_setDispatchers.add(dispatcher))
                {
                f_mapInterceptors.forEach((sId, interceptor) -> dispatcher.addEventInterceptor(sId, interceptor, null));
                }
            }

        @Override
        public void registerEventInterceptors(List<?> listBuilders, ParameterResolver resolver)
            {
            for (Object o : listBuilders)
                {
                try
                    {
                    registerEventInterceptor((String) o, (EventInterceptor<?>) Class.forName((String) o, true,
                            getContextClassLoader()).getDeclaredConstructor().newInstance());
                    }
                catch (ReflectiveOperationException | ClassCastException e)
                    {
                    throw Base.ensureRuntimeException(e, "Failed to create the event interceptor " + o);
                    }
                }
            }

        // ----- data members -----------------------------------------------

        private final Map<String, EventInterceptor<?>> f_mapInterceptors = new LinkedHashMap<>();

        private final Set<EventDispatcher>             f_setDispatchers  =
                Collections.newSetFromMap(new IdentityHashMap<>());
        }

    // ----- data members ---------------------------------------------------

    private final CacheConfig                   f_config            = new CacheConfig();

    private final List<DistributedScheme>       f_listSchemes       = new CopyOnWriteArrayList<>();

    private final Map<String, CacheService>     f_mapServices       = new ConcurrentHashMap<>();

    private final EventRegistry                 f_registryEvents    = new EventRegistry();

    private final ResourceRegistry              f_registryResources = new SimpleResourceRegistry();
    }
