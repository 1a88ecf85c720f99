/*
 * Creates the backing and backup maps for a federated cache service, and keeps per-cache
 * federation metadata that is built from the topologies each cache is mapped to. When a cache name
 * is in the scheme's internal-cache set, instantiateBackingMap builds it from the journal-cache
 * backing map scheme. It may apply the configured high units and a shared eviction policy, and it
 * restores the scheme's inner scheme afterwards. Any other cache is passed to the superclass, and
 * its FederatedCacheMetadata is created first, on demand, in a concurrent map keyed by cache name.
 * init must run before any map or metadata is created, because it caches the control object that
 * instantiateMetadata uses. The high-units setter must be called before init.
 */
package com.tangosol.internal.federation.service;

import com.oracle.common.net.SocketProvider;
import com.tangosol.coherence.config.builder.EvictionPolicyBuilder;
import com.tangosol.coherence.config.builder.MapBuilder;
import com.tangosol.coherence.config.builder.UnitCalculatorBuilder;
import com.tangosol.coherence.config.scheme.AbstractJournalScheme;
import com.tangosol.coherence.config.scheme.BackingMapScheme;
import com.tangosol.coherence.config.scheme.CachingScheme;
import com.tangosol.coherence.config.scheme.FederatedScheme;
import com.tangosol.coherence.config.scheme.FlashJournalScheme;
import com.tangosol.coherence.config.scheme.LocalScheme;
import com.tangosol.coherence.config.scheme.ObservableCachingScheme;
import com.tangosol.coherence.config.scheme.RamJournalScheme;
import com.tangosol.coherence.config.scheme.ReadWriteBackingMapScheme;
import com.tangosol.coherence.config.unit.Units;
import com.tangosol.config.ConfigurationException;
import com.tangosol.config.expression.Expression;
import com.tangosol.config.expression.LiteralExpression;
import com.tangosol.config.expression.ParameterResolver;
import com.tangosol.internal.federation.Federation;
import com.tangosol.internal.federation.journal.JournalCacheEvictionPolicy;
import com.tangosol.internal.federation.topology.Topology;
import com.tangosol.internal.federation.util.JournalTrace;
import com.tangosol.net.AddressProvider;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.ExtensibleConfigurableCacheFactory;
import com.tangosol.net.cache.ConfigurableCacheMap;
import com.tangosol.net.federation.FederatedServiceLoadBalancer;
import com.tangosol.net.management.MBeanHelper;
import com.tangosol.util.ObservableMap;
import com.tangosol.util.SafeHashMap;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Federated Backing Map Factory instantiates backing maps for caches
 * associated with a Federated Cache Service.
 *
 */
public class FederatedBackingMapManager
        extends ExtensibleConfigurableCacheFactory.Manager
    {
    // ----- constructor ----------------------------------------------------

    /**
     * Constructs a new FederatedBackingMapManager for the specified
     * cache factory.
     */
    public FederatedBackingMapManager(ExtensibleConfigurableCacheFactory factory)
        {
        // No state is set up here; the federation control and the eviction policy are only set in
        // init, once the service context is known.
        super(factory);
        }


    // ----- BackingMapManager methods --------------------------------------

    @Override
    public void init(BackingMapManagerContext context)
        {
        // The superclass init stores the context, and the getContext calls in the instantiate
        // methods below depend on it, so it has to run first.
        super.init(context);

        // The cast requires the context's cache service to implement FederatedCacheComponent. The
        // control object kept here is later used by instantiateMetadata to register federated
        // caches.
        m_control = ((FederatedCacheComponent) context.getCacheService()).getFederatedCacheControl();

        // "0" is the field's default, and it means no journal-cache limit: no eviction policy
        // builder is created, and m_bldrEvictionPolicy stays null. The value is read only once,
        // here, so setJCacheHighunits has no effect on this decision if it is called after init.
        if (!m_sJCacheHighUnits.equals("0"))
            {
            // setup an eviction policy to support fixed-size journal cache evictions
            JournalCacheEvictionPolicy policy =
              new JournalCacheEvictionPolicy(((FederatedCacheComponent) context.getCacheService())
                      .getFederatedCacheControl());

            FederationEvictionPolicyBuilder bldrEvictionPolicy = new FederationEvictionPolicyBuilder();
            // The custom builder ignores its arguments and always returns the one policy created
            // above. As a result, every internal cache that receives this builder shares a single
            // JournalCacheEvictionPolicy instance.
            bldrEvictionPolicy.setCustomBuilder((r, l, p) -> policy);
            m_bldrEvictionPolicy = bldrEvictionPolicy;
            }
        }

    /**
     * Instantiate a Map implementation to be used as a backing map for the
     * specified cache.
     *
     * @param sName  the cache name
     *
     * @return Map a Map implementation to be used as a backing map
     */
    @Override
    public Map instantiateBackingMap(String sName)
        {
        // The scheme mapped to the name is assumed to be a FederatedScheme; the cast in
        // findFederatedScheme fails otherwise.
        FederatedScheme schemeFederated = findFederatedScheme(sName);

        // Internal caches are built by hand from the journal-cache backing map scheme. All other
        // caches take the else branch, which first ensures their metadata and then defers to the
        // superclass.
        if (schemeFederated.getInternalCacheNames().contains(sName))
            {
            BackingMapManagerContext context     = getContext();
            ClassLoader              loader      = context.getClassLoader();
            ExtensibleConfigurableCacheFactory
                                     factory     = getCacheFactory();
            // A null builder here means init found the high units at "0", and the whole high-units
            // block below is skipped.
            EvictionPolicyBuilder    bldrEvictionPolicy  = m_bldrEvictionPolicy;
            BackingMapScheme         schemeBackingMap  = schemeFederated.getJournalcacheBackingMapScheme();
            CachingScheme            schemeCache        = schemeBackingMap.getInnerScheme();
            // The inner scheme may be replaced below for Ack caches. The original is kept so it
            // can be put back onto the shared backing map scheme once the map is built.
            CachingScheme            savedSchemeCache   =  schemeCache;

            // This is a plain substring test on the cache name, so any internal cache whose name
            // contains "Ack" takes this branch.
            if (sName.contains("Ack"))
                {
                // override the inner backing map scheme for ack caches
                LocalScheme scheme = new LocalScheme();
                // This changes the configured FederatedScheme's backing map scheme in place. Any
                // other reader of that scheme sees the LocalScheme until the original inner scheme
                // is restored further down.
                schemeBackingMap.setInnerScheme(scheme);
                schemeCache = scheme;

                // ack caches should be binary
                UnitCalculatorBuilder bldr  = new UnitCalculatorBuilder();
                // Sets a BINARY unit calculator on the replacement LocalScheme.
                bldr.setUnitCalculatorType(new LiteralExpression<>("BINARY"));

                scheme.setUnitCalculatorBuilder(bldr);
                }

            // The dependencies pass the service type from the context to the map builders used
            // below.
            MapBuilder.Dependencies dependencies =
                new MapBuilder.Dependencies(factory, context, loader,
                                            sName, context.getCacheService().getInfo().getServiceType());

            dependencies.setBlind(true);

            // Records whether this method applied the high units itself. If it did not, the check
            // after the map is built warns when the realized map still reports high units greater
            // than zero.
            boolean fSetHighUnitsOnScheme = false;

            if (bldrEvictionPolicy != null)
                {
                // Starts from the cache scheme, which is replaced below by the wrapped internal
                // scheme when the cache scheme is read-write.
                CachingScheme highUnitsScheme = schemeCache;

                // highUnitsScheme determines whether we are paging to disk or
                // throwing away oldest values based on a memory limit
                Expression<Units> exprUnits = r -> new Units(m_sJCacheHighUnits);

                // With a read-write backing map, the internal scheme it wraps decides how the
                // units are applied, not the wrapper itself.
                if (schemeCache instanceof ReadWriteBackingMapScheme)
                    {
                    highUnitsScheme = ((ReadWriteBackingMapScheme)
                            highUnitsScheme).getInternalScheme();
                    }

                // For a journal scheme, both the high-units expression, built from
                // m_sJCacheHighUnits, and the shared eviction policy builder are set.
                if (highUnitsScheme instanceof AbstractJournalScheme)
                    {
                    AbstractJournalScheme journalScheme =
                            (AbstractJournalScheme) highUnitsScheme;
                    journalScheme.setHighUnits(exprUnits);
                    journalScheme.setEvictionPolicyBuilder(bldrEvictionPolicy);
                    fSetHighUnitsOnScheme = true;
                    }
                else if (highUnitsScheme instanceof LocalScheme
                        && !sName.contains("Ack"))
                    {
                    // only set highUnits on non-ack caches

                    LocalScheme localScheme = (LocalScheme) highUnitsScheme;
                    // Reached only for names without "Ack". Ack caches always arrive here with the
                    // fresh LocalScheme created above, so that scheme never receives the high
                    // units or the eviction policy. For example, with the high units set to
                    // something other than "0", a non-Ack cache on a local scheme is given both,
                    // while an Ack cache keeps only its BINARY unit calculator.
                    localScheme.setHighUnits(exprUnits);
                    localScheme.setEvictionPolicyBuilder(bldrEvictionPolicy);
                    fSetHighUnitsOnScheme = true;
                    }
                }

            // The resolver is specific to this cache name, so parameters in the scheme's
            // expressions are resolved against this cache.
            ParameterResolver   resolver = getResolver(sName);
            ExtensibleConfigurableCacheFactory.PartitionedBackingMapManager mgrInner =
                new ExtensibleConfigurableCacheFactory.PartitionedBackingMapManager(getCacheFactory(), dependencies, resolver, schemeCache)
                    {
                    };

            mgrInner.init(context);

            MapBuilder bldrMap = schemeCache;
            // The partitioned check is evaluated with false as its default. A partitioned map is
            // built through the inherited partitioned path; otherwise the cache scheme realizes
            // the map directly.
            Map        map     = schemeBackingMap.isPartitioned(resolver, false)
                        ? instantiatePartitionedBackingMap(bldrMap, resolver, dependencies, schemeCache)
                        : bldrMap.realizeMap(resolver, dependencies);

            // Listeners are attached only when both the scheme and the realized map support
            // observation.
            if (schemeCache   instanceof ObservableCachingScheme &&
                    map instanceof ObservableMap)
                {
                ObservableCachingScheme schemeObservable = (ObservableCachingScheme) schemeCache;

                schemeObservable.establishMapListeners(map, resolver, dependencies);
                }

            // We set high units on the internal caches for the journal type only;
            // high units configured on the internal caches in any other way
            // may corrupt the federation metadata, so warn about it.
            if (!fSetHighUnitsOnScheme && map instanceof ConfigurableCacheMap)
                {
                // Only a positive high-units value on the realized map triggers the warning. A map
                // whose high units this method set itself never reaches this check.
                if (((ConfigurableCacheMap) map).getHighUnits() > 0)
                    {
                    CacheFactory.log("Setting high units on federation's "
                                + "internal caches may result in corruption of "
                                + "federation metadata; use the "
                                + "<journalcache-highunits> element instead",
                                CacheFactory.LOG_WARN);
                    }
                }

            // Registers the new map under the cache name with the superclass, which
            // releaseBackingMap later passes back.
            setBackingMap(sName, map);

            // Puts back the inner scheme saved before the Ack override, so later calls start from
            // the configured scheme again. A caller of instantiateBackupMap that reads the inner
            // scheme after this point gets the configured one.
            schemeBackingMap.setInnerScheme(savedSchemeCache);

            // Each internal backing map gets a cache MBean registered under the "tier=back" tier.
            MBeanHelper.registerCacheMBean(context.getCacheService(),
                    sName, "tier=back", map);

            return map;
            }
        else
            {
            // Non-internal caches need their metadata before their backing map exists. The
            // metadata is built at most once per name here and kept until releaseBackingMap
            // removes it.
            ConcurrentMap<String, FederatedCacheMetadata> mapCacheMetadata = m_mapCacheMetadata;
            // lazily initialize metadata

            if (!mapCacheMetadata.containsKey(sName))
                {
                // putIfAbsent keeps whichever metadata was stored first if two threads race past
                // the containsKey test. The losing instance is discarded, although
                // instantiateMetadata has already run for it.
                mapCacheMetadata.putIfAbsent(sName, instantiateMetadata(sName));
                }

            // Writes the metadata to the journal trace at level 7.
            JournalTrace.log(String.format("Metadata for cache %s: %s", sName,
                    mapCacheMetadata.get(sName)), 7);

            // The backing map itself for non-internal caches comes from the superclass unchanged.
            return super.instantiateBackingMap(sName);
            }
        }

    @Override
    public Map instantiateBackupMap(String sName)
        {
        // Backup maps follow the same split as backing maps: internal caches are built here, and
        // every other cache is built by the superclass.
        FederatedScheme federatedScheme = findFederatedScheme(sName);

        if (federatedScheme.getInternalCacheNames().contains(sName))
            {
            // Ack caches skip all scheme handling, and their backup is always a new in-memory
            // SafeHashMap.
            if (sName.contains("Ack"))
                {
                // ack caches use a simple hash map as their backup map
                return new SafeHashMap<>();
                }

            // The inner scheme is read live from the shared backing map scheme, so its value
            // depends on instantiateBackingMap having restored it.
            CachingScheme cacheScheme = federatedScheme.getJournalcacheBackingMapScheme().getInnerScheme();

            ParameterResolver resolver = getResolver(sName);
            BackingMapManagerContext context    = getContext();
            ClassLoader              loader     = context.getClassLoader();
            MapBuilder.Dependencies  dependencies =
                new MapBuilder.Dependencies(getCacheFactory(), context, loader, sName,
                    context.getCacheService().getInfo().getServiceType());
            // As for the primary map, the dependencies are marked blind before any map is
            // realized.
            dependencies.setBlind(true);

            CachingScheme checkScheme;

            // The read-write wrapper is unwrapped only to decide the type. The non-journal branch
            // still realizes the unwrapped cacheScheme itself.
            if (cacheScheme instanceof ReadWriteBackingMapScheme) {
                checkScheme = ((ReadWriteBackingMapScheme) cacheScheme).getInternalScheme();
            } else {
                checkScheme = cacheScheme;
            }

            // For any journal type, the backup is built from a fresh FlashJournalScheme rather
            // than from the configured scheme, so the configured high units and eviction policy
            // are not carried over.
            if (checkScheme instanceof AbstractJournalScheme)
                {
                // Could be any journal type; use a flash journal and
                // fall back to a RAM journal if none could be created
                Map map = (new FlashJournalScheme()).realizeMap(resolver, dependencies);
                // When the flash journal returns no map, a fresh RamJournalScheme is tried, and
                // its result is returned as is.
                if (map == null)
                    {
                    map = (new RamJournalScheme()).realizeMap(resolver, dependencies);
                    }
                return map;
                }
            else
                {
                // A non-journal internal cache gets its backup from the configured scheme,
                // including a read-write wrapper if one is present.
                return cacheScheme.realizeMap(resolver, dependencies);
                }
            }
        else
            {
            // Backup maps for non-internal caches are left entirely to the superclass.
            return super.instantiateBackupMap(sName);
            }
        }

    @Override
    public void releaseBackingMap(String sName, Map map)
        {
        // remove cache membership from topology members
        if (CacheFactory.getCluster().isRunning())
            {
            // Runs only while the cluster is running. It looks up the same topology references
            // that instantiateMetadata used, so a cache that fell back to the single defined
            // topology is removed from that same topology.
            Federation          federation = Federation.ensureFederation(CacheFactory.getCluster());
            ParameterResolver   resolver   = getResolver(sName);

            // ensureTopologyRefs throws a ConfigurationException when no topology is referenced
            // and there is not exactly one topology definition.
            for (FederatedScheme.TopologyReference topologyRef : ensureTopologyRefs(sName, findFederatedScheme(sName),
                federation))
                {
                federation.findTopology(topologyRef.getName(resolver))
                          .getCacheNames()
                          .remove(sName);
                }
            }

        // remove the metadata
        m_mapCacheMetadata.remove(sName);

        // The metadata is removed first and the superclass release runs last, so a later
        // instantiateBackingMap for the same name builds fresh metadata.
        super.releaseBackingMap(sName, map);
        }

    /**
     * Return if the specified cache is configured for a backing map
     * that is persistent across service restarts or is part of a snapshot.
     *
     * @param sName      the cache name
     * @param fSnapshot  should snapshot-only caches be excluded
     *
     * @return true if backing maps are persistent
     */
    @Override
    public boolean isBackingMapPersistent(String sName, boolean fSnapshot)
        {
        // Internal caches are reported as not persistent only when fSnapshot is true. For example,
        // with fSnapshot true and the journal cache's name in the internal set, the result is
        // false; in every other case the single-argument overload decides.
        return fSnapshot && getInternalCacheNames().contains(sName)
                ?   false : isBackingMapPersistent(sName);
        }


    // ----- accessors ------------------------------------------------------

    /**
     * Return whether synthetic updates are federated for the specified cache.
     */
    public boolean isFederatedApplySynthetic(String sName)
        {
        // The plain get is a fast path. On a miss, ensureMetadata builds the metadata and stores
        // it, so later calls find it in the map.
        FederatedCacheMetadata metadata = m_mapCacheMetadata.get(sName);

        if (metadata == null)
            {
            metadata = ensureMetadata(sName);
            }

        // The synthetic flag was read from the scheme's backing map scheme when the metadata was
        // created.
        return metadata.isSynthetic();
        }

    /**
     * Locate the Federated Scheme that is mapped to the specified cache.
     *
     * @param sCacheName the name of the cache
     *
     * @return the scheme
     */
    protected FederatedScheme findFederatedScheme(String sCacheName)
        {
        // The cast assumes the caching scheme found for the name is a FederatedScheme.
        return (FederatedScheme) findCachingScheme(sCacheName);
        }

    /**
     * Instantiate Federation Metadata for the specified cache.
     *
     * @param sCacheName the name of the cache
     *
     * @return the metadata
     */
    protected FederatedCacheMetadata instantiateMetadata(String sCacheName)
        {
        // Creates a new FederatedCacheMetadata and registers the cache with the federation's
        // topologies. It throws a ConfigurationException when a referenced topology is not defined
        // or has no groups.
        Federation               federation     = Federation.ensureFederation(CacheFactory.getCluster());
        FederatedCacheMetadata   metadata       = new FederatedCacheMetadata(sCacheName);
        ParameterResolver        resolver       = getResolver(sCacheName);
        FederatedScheme          scheme         = findFederatedScheme(sCacheName);

        // The apply-synthetic flag is resolved once here and cached in the metadata.
        // isFederatedApplySynthetic reads it from there.
        metadata.setSynthetic(scheme.getBackingMapScheme().isFederateApplySynthetic(resolver));

        // remember if this is a federated cache or not
        boolean fIsFederated = getCacheFactory().getCacheConfig()
                .getCacheMappingRegistry()
                .findCacheMapping(sCacheName).isFederated();
        // Only caches whose mapping is marked federated are added to the control object. That
        // object was captured in init, so this method needs init to have run first.
        if (fIsFederated)
            {
            m_control.addFederatedCache(sCacheName);
            }

        // ensure the cache is declared in at least one Topology
        List<FederatedScheme.TopologyReference> listTopologyRefs = ensureTopologyRefs(sCacheName, scheme, federation);

        // Each topology reference can give the cache a different destination name and a different
        // set of groups. Each participant's entry is built from the groups of the topology it is
        // listed in.
        for (FederatedScheme.TopologyReference topologyRef : listTopologyRefs)
            {
            // The destination name is resolved per reference from the cache name, so the same
            // cache can be sent to differently named caches in different topologies.
            String   sDestCache = topologyRef.resolveDestinationCacheName(resolver, sCacheName);
            String   sTopology  = topologyRef.getName(resolver);
            Topology topology   = federation.findTopology(sTopology);

            // Unlike findParticipantMetadata, which skips unknown topologies, this method fails
            // outright when a named topology is missing.
            if (topology == null)
                {
                throw new ConfigurationException(
                    String.format("Federation configuration not found for topology '%s'", sTopology),
                    String.format("Ensure that a topology named '%s' exists in the <federation-config> element of the operational configuration file", sTopology));
                }

            // remember which topologies this cache belongs to
            topology.getCacheNames().add(sCacheName);

            List<Topology.Group> listGroups = topology.getGroups();

            // A topology without groups would give the cache no participants, so it is treated as
            // a configuration error.
            if (listGroups.size() == 0)
                {
                throw new ConfigurationException(
                        String.format("The Federation topology %s is missing a group'", sTopology),
                        String.format("Ensure that a topology named '%s' contains a <groups> element in the operational configuration file",
                                      sTopology));
                }

            // For every participant in every group, the group's sender and repeater role lists are
            // passed to addParticipantMetadata, together with the resolved destination cache name.
            for (Topology.Group group : listGroups)
                {
                for (String sParticipant : group.getParticipants())
                    {
                    // metadata for the current member
                    metadata.addParticipantMetadata(federation, sParticipant,
                        new FederatedCacheMetadata.ParticipantMetadata(sDestCache,
                            group.getRoleParticipants().get(Topology.Role.SENDER),
                            group.getRoleParticipants().get(Topology.Role.REPEATER)));
                    }
                }
            }

        // The returned metadata is not stored here; the callers put it into m_mapCacheMetadata.
        return metadata;
        }

    /**
     * Ensure that the cache belongs to a least one definition topology.
     *
     * @param sCacheName  the name of the cache that we're creating
     * @param scheme      the {@link FederatedScheme} that describes this cache
     * @param federation  the {@link Federation} that is managing the
     *                    relationship between the caches and topologies
     *
     * @return a list of the {@link FederatedScheme.TopologyReference}s
     */
    protected List<FederatedScheme.TopologyReference> ensureTopologyRefs(String              sCacheName,
                                                                         FederatedScheme     scheme,
                                                                         Federation          federation)
        {
        // The references returned are the scheme's own list when it has entries, and a new
        // single-entry list otherwise.
        List<FederatedScheme.TopologyReference> listTopologyReferences = scheme.getTopologies();

        // Null and empty are treated alike: no topology reference was configured, so a default may
        // be derived.
        if (listTopologyReferences == null
                ||
            listTopologyReferences.isEmpty())
            {
            Collection<Topology> listTopologies = federation.getTopologyDefinitions();

            // if no <topology-ref> was configured then we can "assume" that
            // the cache belongs in the configured topology only when there's
            // only one definition in total
            if (listTopologies.size() == 0)
                {
                // No topology definitions at all means there is nothing to fall back to.
                throw new ConfigurationException(String.format("Federation configuration for scheme %s used by cache %s not found",
                                                               scheme.getSchemeName(), sCacheName),
                                                 "Ensure that the operational configuration file contains federation configuration");
                }

            // With several definitions the choice would be ambiguous, so a cache without a
            // topology reference is accepted only when exactly one topology exists.
            if (listTopologies.size() > 1)
                {
                throw new ConfigurationException(String.format("Topology configuration for federated scheme %s used by cache %s not found",
                                                               scheme.getSchemeName(), sCacheName),
                                                 String.format("Specify a topology for federated scheme %s from the operational configuration file",
                                                               scheme.getSchemeName()));
                }

            // The single topology definition becomes the reference. For example, with one topology
            // defined and no references on the scheme, the cache is placed in that topology under
            // its own name.
            Topology                             topology      = listTopologies.iterator().next();
            FederatedScheme.TopologyReference    refTopology   = new FederatedScheme.TopologyReference();

            // Both the topology name and the cache name are fixed literals, so this reference
            // resolves the same way with any resolver.
            refTopology.setName(new LiteralExpression<>(String.valueOf(topology.getName())));
            refTopology.setCacheName(new LiteralExpression<>(String.valueOf(sCacheName)));
            // Collections.singletonList is immutable, so callers must not add to or remove from
            // the returned list.
            listTopologyReferences = Collections.singletonList(refTopology);
            }

        return listTopologyReferences;
       }

    /**
     * Return the name of the Federation Cache Service as obtained from the
     * Backing Map Manager Context.
     *
     * @return the Federation Cache Service name
     */
    protected String getServiceName()
        {
        // Reads the name from the service held by the context, so it needs init to have run.
        return getContext().getCacheService().getInfo().getServiceName();
        }

    /**
     * Return the Federation Metadata for the specified cache
     *
     * @param sCacheName  the name of the cache
     *
     * @return the meta data
     */
    public FederatedCacheMetadata getMetaData(String sCacheName)
        {
        // Returns null for a cache whose metadata has not been built yet; ensureMetadata builds it
        // instead.
        return m_mapCacheMetadata.get(sCacheName);
        }

    /**
     * @param sCacheName    The name of the cache
     * @param sParticipant  The name of the participant within the topology.
     *
     * @return The {@link FederatedCacheMetadata.ParticipantMetadata}
     * for the specified cache and participant.
     */
    public FederatedCacheMetadata.ParticipantMetadata findParticipantMetadata(String sCacheName,
                                                                              String sParticipant)
        {
        // When metadata is cached, the answer comes from it. Otherwise the answer is computed from
        // the topologies without storing anything.
        FederatedCacheMetadata metadata = getMetaData(sCacheName);

        if (metadata != null)
            {
            return metadata.getParticipantMetadata(sParticipant);
            }
        else
            {
            // This fallback reads the topologies directly and registers nothing. Repeated calls
            // for an unknown cache recompute the result each time.
            Federation                           federation            = Federation.ensureFederation(CacheFactory.getCluster());
            ParameterResolver                 resolver              = getResolver(sCacheName);
            FederatedScheme                   scheme                = findFederatedScheme(sCacheName);
            FederatedCacheMetadata.ParticipantMetadata
                                        result                = null;

            for (FederatedScheme.TopologyReference topologyRef : ensureTopologyRefs(sCacheName, scheme, federation))
                {
                Topology topology = federation.findTopology(topologyRef.getName(resolver));

                // Missing topologies are skipped here instead of throwing, so a partly matching
                // configuration can still yield a result.
                if (topology == null)
                    {
                    // skip unknown topologies
                    continue;
                    }

                String   sDestCache = topologyRef.resolveDestinationCacheName(resolver, sCacheName);

                // resolve which group belongs to the given participant
                for (Topology.Group group : topology.getGroups())
                    {
                    // Only groups that list the participant contribute. A participant found in no
                    // group of any topology leaves the result null.
                    if (group.getParticipants().contains(sParticipant))
                        {
                        FederatedCacheMetadata.ParticipantMetadata metadataNew =
                            new FederatedCacheMetadata.ParticipantMetadata(sDestCache,
                                                                           group.getRoleParticipants().get(Topology.Role.SENDER),
                                                                           group.getRoleParticipants().get(Topology.Role.REPEATER));

                        // The first match becomes the result. Later matches are merged into it.
                        if (result == null)
                            {
                            result = metadataNew;
                            }
                        else
                            {
                            // Later matches add their senders and repeaters to the first result's
                            // collections. For example, a participant in two groups gets both
                            // groups' senders, combined in the first group's instance.
                            result.getSenders().addAll(metadataNew.getSenders());
                            result.getRepeaters().addAll(metadataNew.getRepeaters());
                            }
                        }
                    }
                }

            // Null means the participant appears in no group of any known topology referenced by
            // the cache.
            return result;
            }
        }

    /**
     * Return the Federation Metadata for the specified cache. If the metadata
     * is missing, the call to {@link #instantiateMetadata} will be used
     * to synthesize it.
     *
     * @param sCache  the cache name
     *
     * @return the Federated metadata for the cache
     */
    public FederatedCacheMetadata ensureMetadata(String sCache)
        {
        // computeIfAbsent on the ConcurrentHashMap runs instantiateMetadata at most once per
        // absent key and stores its result. The lambda ignores its argument and uses sCache, which
        // is the same key. The topology registration and control updates inside
        // instantiateMetadata therefore run inside the map's compute step.
        return m_mapCacheMetadata.computeIfAbsent(sCache, v -> this.instantiateMetadata(sCache));
        }

    /**
     * Return the name of the ACK cache.
     *
     * @return the name of the ACK cache
     */
    public String getAckCacheName()
        {
        return m_sAckCache;
        }

    /**
     * Set the name of the ACK cache.
     *
     * @param sAckCache  the name of the ACK cache
     *
     * @return this, for method chaining
     */
    public FederatedBackingMapManager setAckCacheName(String sAckCache)
        {
        m_sAckCache = sAckCache;

        return this;
        }

    /**
     * Return the name of the envelope cache.
     *
     * @return the name of the envelope cache
     */
    public String getEnvelopeCacheName()
        {
        return m_sEnvelopeCache;
        }

    /**
     * Set name of the envelope cache.
     *
     * @param sEnvelopeCache  the name of the envelope cache
     *
     * @return this, for method chaining
     */
    public FederatedBackingMapManager setEnvelopeCacheName(String sEnvelopeCache)
        {
        m_sEnvelopeCache = sEnvelopeCache;

        return this;
        }

    /**
     * Return the name of the journal cache.
     *
     * @return the name of the journal cache
     */
    public String getJournalCacheName()
        {
        return m_sJournalCache;
        }

    /**
     * Set the name of the journal cache.
     *
     * @param sJournalCache  the name of the journal cache
     *
     * @return this, for method chaining
     */
    public FederatedBackingMapManager setJournalCacheName(String sJournalCache)
        {
        m_sJournalCache = sJournalCache;

        return this;
        }

    /**
     * Return the names of the Federated Service's internal caches.
     *
     * @return Return the names of the Federated Service's internal caches
     */
    public Set<String> getInternalCacheNames()
        {
        // Returns the stored set itself. isBackingMapPersistent uses it to recognise internal
        // caches in snapshot checks.
        return m_setInternalCacheNames;
        }

    /**
     * Set the names of the Federated Service's internal caches.
     *
     * @param setInternalCacheNames  the names of the Federated Service's
     *                               internal caches
     *
     * @return this, for method chaining
     */
    public FederatedBackingMapManager setInternalCacheNames(Set<String> setInternalCacheNames)
        {
        // Keeps the caller's set by reference, so later changes to that set affect
        // isBackingMapPersistent.
        m_setInternalCacheNames = setInternalCacheNames;

        return this;
        }

    /**
     * Return the JCache high unit threshold.
     *
     * @return the JCache high unit threshold
     */
    public String getJCacheHighUnits()
        {
        return m_sJCacheHighUnits;
        }

    /**
     * Return whether the journal cache is backed by a journal scheme
     * (elastic data).
     *
     * @return true if the journal cache uses elastic data
     */
    public boolean isElasticData()
        {
        // Checks the scheme mapped to the journal cache's name, using the same unwrapping of
        // read-write schemes as the backing map code.
        CachingScheme scheme = findFederatedScheme(getJournalCacheName())
           .getJournalcacheBackingMapScheme()
           .getInnerScheme();
        if (scheme instanceof ReadWriteBackingMapScheme) {
            scheme = ((ReadWriteBackingMapScheme)scheme).getInternalScheme();
           }
        // True for any journal scheme type, including the types that instantiateBackupMap replaces
        // with a flash or RAM journal.
        return (scheme instanceof AbstractJournalScheme);
        }

    /**
     * Return the flag indicating whether to include the old value when
     * an entry is sent from the source to the destination.
     *
     * @return true if the old value should be included; false otherwise
     */
    public boolean isSendOldValue()
        {
        return m_fSendOldValue;
        }

    /**
     * Return the flag indicating whether to trigger loading data on a source
     * from backing map when undergoing re-partitioning.
     *
     * @return true if loading from backing map is turned on
     */
    public boolean isFederatedLoading()
        {
        return m_fFederatedLoading;
        }

    /**
     * Set the JCache high unit threshold.
     *
     * @param sHighUnits  the JCache high unit threshold
     *
     * @return this, for method chaining
     */
    public FederatedBackingMapManager setJCacheHighunits(String sHighUnits)
        {
        // Takes effect only if called before init. init checks this value against "0" once to
        // decide whether an eviction policy builder exists at all, while instantiateBackingMap
        // reads the current value when it builds the high-units expression.
        m_sJCacheHighUnits = sHighUnits;

        return this;
        }

    /**
     * Set the flag indicating whether to include the old value when an entry
     * is sent from the source to the destination.
     *
     * @param fSendOldValue  true if the old value should be included;
     *                       false otherwise
     *
     * @return this, for method chaining
     */
    public FederatedBackingMapManager setSendOldValue(boolean fSendOldValue)
        {
        m_fSendOldValue = fSendOldValue;

        return this;
        }

    /**
     * Set the flag indicating whether to trigger loading data on a source
     * from backing map when undergoing re-partitioning.
     *
     * @param fFederatedLoading  true if loading from backing map is turned on
     *
     * @return this, for method chaining
     */
    public FederatedBackingMapManager setFederatedLoading(boolean fFederatedLoading)
        {
        m_fFederatedLoading = fFederatedLoading;

        return this;
        }

    /**
     * Return the configured destination.
     *
     * @return the destination
     */
    public String getDestination()
        {
        return m_sDestination;
        }

    /**
     * Set the destination.
     *
     * @param sDestination  the destination
     *
     * @return this, for method chaining
     */
    public FederatedBackingMapManager setDestination(String sDestination)
        {
        m_sDestination = sDestination;

        return this;
        }

    /**
     * Return the configured {@link FederatedServiceLoadBalancer}, if any.
     *
     * @return the {@link FederatedServiceLoadBalancer}
     */
    public FederatedServiceLoadBalancer getLoadBalancer()
        {
        return m_loadBalancer;
        }

    /**
     * Set the load balancer.
     *
     * @param loadBalancer  the {@link FederatedServiceLoadBalancer}
     *
     * @return this, for method chaining
     */
    public FederatedBackingMapManager setLoadBalancer(FederatedServiceLoadBalancer loadBalancer)
        {
        m_loadBalancer = loadBalancer;

        return this;
        }

    /**
     * Return the configured {@link AddressProvider}, if any.
     *
     * @return the {@link AddressProvider}
     */
    public AddressProvider getAddressProvider()
        {
        return m_addressProvider;
        }

    /**
     * Set the address provider.
     *
     * @param addrProvider  the {@link AddressProvider}
     *
     * @return this, for method chaining
     */
    public FederatedBackingMapManager setAddressProvider(AddressProvider addrProvider)
        {
        m_addressProvider = addrProvider;

        return this;
        }

    /**
     * Return the configured {@link SocketProvider}, if any.
     *
     * @return the {@link SocketProvider}
     */
    public SocketProvider getSocketProvider()
        {
        return m_socketProvider;
        }

    /**
     * Set the socket provider.
     *
     * @param socketProvider  the {@link SocketProvider}
     *
     * @return this, for method chaining
     */
    public FederatedBackingMapManager setSocketProvider(SocketProvider socketProvider)
        {
        m_socketProvider = socketProvider;

        return this;
        }

    // ----- inner class FederationEvictionPolicyBuilder --------------------

    /**
     * The {@link EvictionPolicyBuilder} used for the eviction policy of the
     * federated service's internal caches.
     */
    public class FederationEvictionPolicyBuilder
            extends EvictionPolicyBuilder
        {
        }

    // ----- data members ---------------------------------------------------

    /**
     * The JCache high unit threshold.
     */
    private String m_sJCacheHighUnits = "0";

    /**
     * Flag indicating whether to include the old value when an entry is
     * sent from the source to the destination.
     */
    private boolean m_fSendOldValue = true;

    /**
     * Flag indicating whether to trigger loading data on a source from
     * backing map when undergoing re-partitioning.
     */
    private boolean m_fFederatedLoading = false;

    /**
     * The destination the data is sent to.
     */
    private String m_sDestination;

    /**
     * The eviction policy builder for the internal caches, if any.
     */
    private EvictionPolicyBuilder m_bldrEvictionPolicy;

    /**
     * {@link ConcurrentMap} of {@link FederatedCacheMetadata} keyed
     * by cache name.
      */
    private ConcurrentMap<String, FederatedCacheMetadata> m_mapCacheMetadata = new ConcurrentHashMap<>();

    /**
     * Custom {@link FederatedServiceLoadBalancer} for this Federated Service
     * participant.
     */
    private FederatedServiceLoadBalancer m_loadBalancer;

    /**
     * Custom {@link AddressProvider} for this Federated Service
     * participant.
     */
    private AddressProvider m_addressProvider;


    /**
     * Custom {@link SocketProvider} for this Federated Service participant.
     */
    private SocketProvider m_socketProvider;

    /**
     * Federated Control object
     */
    private FederatedCacheControl m_control;

    /**
     * The name of the federated service's envelope cache.
     */
    private String m_sEnvelopeCache;

    /**
     * The name of the federated service's ack cache.
     */
    private String m_sAckCache;

    /**
     * The name of the federated service's journal cache.
     */
    private String m_sJournalCache;

    /**
     * The names of the federated service's internal caches.
     */
    private Set<String> m_setInternalCacheNames;
    }
