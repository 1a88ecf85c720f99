/*
 * Builds the configuration for a federated cache service on top of the distributed scheme.
 * Injected settings are held in fields until realizeBackingMapManager copies them into a
 * FederatedBackingMapManager created from an ExtensibleConfigurableCacheFactory. Those settings
 * cover journal cache high units, the journal backing map scheme, the old-value and
 * federated-loading flags, the participant destination, the address and socket providers and the
 * load balancer builder. validate checks that the journal cache's backing map does not carry its
 * own high units, which would conflict with journalcache-highunits. The internal cache names are
 * null until initInternalCacheNames derives them from the service name, so it must run before
 * realizeBackingMapManager reads them. TopologyReference keeps the topology and cache names as
 * expressions, resolving them on demand with fallbacks.
 */
package com.tangosol.coherence.config.scheme;

import com.oracle.common.base.Converter;
import com.tangosol.coherence.config.builder.EvictionPolicyBuilder;
import com.tangosol.coherence.config.builder.FederatedServiceLoadBalancerBuilder;
import com.tangosol.coherence.config.builder.ParameterizedBuilder;
import com.tangosol.coherence.config.builder.SocketProviderBuilder;
import com.tangosol.coherence.config.builder.UnitCalculatorBuilder;
import com.tangosol.config.annotation.Injectable;
import com.tangosol.config.expression.Expression;
import com.tangosol.config.expression.LiteralExpression;
import com.tangosol.config.expression.ParameterResolver;
import com.tangosol.config.expression.SystemPropertyParameterResolver;
import com.tangosol.internal.federation.service.FederatedBackingMapManager;
import com.tangosol.net.AddressProvider;
import com.tangosol.net.BackingMapManager;
import com.tangosol.net.ConfigurableCacheFactory;
import com.tangosol.net.ExtensibleConfigurableCacheFactory;
import com.tangosol.net.SocketProviderFactory;
import com.tangosol.net.federation.FederatedServiceLoadBalancer;
import com.tangosol.util.LiteSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
* FederatedScheme is an extension of DistributedScheme that produces
* a federated cache service.
*/
public class FederatedScheme
        extends DistributedScheme
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Default constructor.  Establish sensible defaults.
    */
    public FederatedScheme()
        {
        // The journal cache backing map starts as a BackingMapScheme wrapping a RamJournalScheme,
        // while m_fUsingDefaultBackingMapScheme stays true. realizeBackingMapManager relies on
        // that pairing when it casts the inner scheme to RamJournalScheme, so the flag and this
        // default must change together.
        m_schemeJournalCacheBackingMap = new BackingMapScheme();

        // Underlying caches default to RamJournal
        m_schemeJournalCacheBackingMap.setInnerScheme(new RamJournalScheme());
        }

    @Override
    public String getServiceType()
        {
        // The reported service type is a fixed string, independent of any injected setting.
        return "FederatedCache";
        }

    /**
     * Instantiate a BackingMapManager that may be used to manage backing maps
     * for the specified context.
     *
     * @param ccf               the ConfigurableCacheFactory to configure the
     *                          new BackingMapManager with
     *
     * @return a new instance of a BackingMapManager for this scheme
     */
    @Override
    public BackingMapManager realizeBackingMapManager(ConfigurableCacheFactory ccf)
        {
        // Both conditions must hold. The journal scheme must still be the constructor's default,
        // which guarantees the RamJournalScheme cast below. journalcache-highunits must be exactly
        // the string "0". A value such as "1M", or even "0M", skips this block because the test
        // compares strings rather than parsed counts.
        if (m_fUsingDefaultBackingMapScheme && m_sHighUnits.equals("0"))
            {
            // No explicit high units, define BINARY as default unit calculator
            // (the default high units of the underlying scheme are used).
            RamJournalScheme schemeRJ = (RamJournalScheme) m_schemeJournalCacheBackingMap
                    .getInnerScheme();
            UnitCalculatorBuilder bldrUnitCalculator = schemeRJ.getUnitCalculatorBuilder();

            // A unit calculator already set on the RAM journal scheme is kept, and only a missing
            // one is replaced. A second call therefore reuses the BINARY builder installed by the
            // first call instead of creating another.
            if (bldrUnitCalculator == null)
                {
                bldrUnitCalculator = new UnitCalculatorBuilder();

                bldrUnitCalculator
                        .setUnitCalculatorType(new LiteralExpression("BINARY"));

                schemeRJ.setUnitCalculatorBuilder(bldrUnitCalculator);
                }
            }

        // Only an ExtensibleConfigurableCacheFactory can be used, because the manager is
        // constructed from it and its createParameterResolver is needed below. Any other factory,
        // or null, falls through to the IllegalArgumentException.
        if (ccf instanceof ExtensibleConfigurableCacheFactory)
            {
            ExtensibleConfigurableCacheFactory eccf               = (ExtensibleConfigurableCacheFactory) ccf;
            // The manager receives the values the getters return at this moment. The scheme itself
            // is not passed, so later reassignment of this scheme's fields does not reach a
            // manager already returned. The cache-name getters yield null unless
            // initInternalCacheNames ran first. The participant destination falls back to the
            // service name. The socket provider builder is realized with null resolver, loader and
            // parameters; by default it wraps SocketProviderFactory.DEFAULT_SOCKET_PROVIDER.
            FederatedBackingMapManager fbmm = new FederatedBackingMapManager(eccf)
                    .setSendOldValue(m_fSendOldValue).setFederatedLoading(m_fFederatedLoading)
                    .setJCacheHighunits(m_sHighUnits).setAckCacheName(getAckCacheName())
                    .setEnvelopeCacheName(getEnvelopeCacheName())
                    .setJournalCacheName(getJournalCacheName())
                    .setInternalCacheNames(getInternalCacheNames())
                    .setAddressProvider(getAddressProvider())
                    .setDestination(getParticipantDestination())
                    .setSocketProvider(getSocketProviderBuilder().realize(null, null, null));

            // The resolver depends on fbmm.getContext(), so it can only be created after the
            // manager exists. Any macros in the load balancer configuration resolve against that
            // context and the thread's context class loader.
            ParameterResolver              resolver           = eccf
                                                                      .createParameterResolver(ExtensibleConfigurableCacheFactory.getContextClassLoader(),
                                                                                               fbmm.getContext());
            FederatedServiceLoadBalancerBuilder bldrLoadBalancer = getLoadBalancerBuilder();
            // The load balancer field defaults to a FederatedServiceLoadBalancerBuilder built with
            // null arguments. It is therefore null only when setLoadBalancer was injected with
            // null, in which case no load balancer is set.
            if (bldrLoadBalancer != null)
                {
                FederatedServiceLoadBalancer lb = bldrLoadBalancer.realize(resolver,
                                                                     ExtensibleConfigurableCacheFactory
                                                                             .getContextClassLoader(),
                                                                     null);

                // If the builder realizes null, the manager is left without an explicit load
                // balancer and no error is raised.
                if (lb != null)
                    {
                    fbmm.setLoadBalancer(lb);
                    }
                }

            return fbmm;
            }
        else
            {
            throw new IllegalArgumentException("FederatedScheme requires the use of " +
                                               "ExtensibleConfigurableCacheFactory");
            }
        }

    // ----- validation -----------------------------------------------------

    /**
    * Check whether high units are set on the backing map scheme of the
    * federation's internal caches.
    */
    @Override
    protected void validate()
        {
        // The parent's checks run first, so their failures surface before any federation-specific
        // check.
        super.validate();

        // The inner scheme of the default or injected journal BackingMapScheme is the map that
        // will hold journal cache entries. That inner scheme is what the high-units rules below
        // are applied to.
        CachingScheme schemeInternal = getJournalcacheBackingMapScheme().getInnerScheme();

        // A read-write backing map is unwrapped one level to its internal scheme. The high-units
        // check then applies to the map that actually stores entries rather than to the wrapper.
        if (schemeInternal instanceof ReadWriteBackingMapScheme)
            {
            schemeInternal = ((ReadWriteBackingMapScheme)schemeInternal).getInternalScheme();
            }

        if (schemeInternal instanceof AbstractJournalScheme)
            {
            // The underlying journal scheme is going to have a high units
            // setting - check that an eviction policy builder has been set.
            AbstractJournalScheme schemeJournal = (AbstractJournalScheme) schemeInternal;
            EvictionPolicyBuilder bldrEvictionPolicy = schemeJournal
                    .getEvictionPolicyBuilder();

            // A journal scheme fails only when it has non-zero high units and its eviction policy
            // builder is not the FederationEvictionPolicyBuilder. High units of zero pass whatever
            // the policy. High units are evaluated with a null resolver. Example: a RAM journal
            // with high units 100 and no eviction policy builder throws here.
            if ((!(bldrEvictionPolicy instanceof FederatedBackingMapManager.FederationEvictionPolicyBuilder))
                    &&
                    (schemeJournal.getHighUnits(null).getUnitCount() != 0))
                {
                throw new IllegalStateException("Setting high units on federation's internal caches backing map"
                                                        + " is not supported; use the <journalcache-highunits> element instead");
                }
            }
        else if (schemeInternal instanceof LocalScheme)
        {
            // The underlying local scheme is going to have a high units
            // setting - check that an eviction policy builder has been set.
            LocalScheme schemeLocal = (LocalScheme) schemeInternal;
            // The same rule as for journal schemes, applied when the inner (or unwrapped) scheme
            // is a LocalScheme.
            EvictionPolicyBuilder bldrEvictionPolicy = schemeLocal
                    .getEvictionPolicyBuilder();

            // A local scheme with high units of zero passes even without the federation eviction
            // policy builder. A non-zero count with any other builder, including none, throws.
            if ((!(bldrEvictionPolicy instanceof FederatedBackingMapManager.FederationEvictionPolicyBuilder))
                    &&
                      (schemeLocal.getHighUnits(null).getUnitCount() != 0))
            {
            throw new IllegalStateException("Setting high units on federation's internal caches backing map"
                                                    + " is not supported; use the <journalcache-highunits> element instead");
            }
        }
            else
        {
        //Journal cache high units are not supported for non-{Ram|Flash|Local} schemes.
        if (!m_sHighUnits.equals("0"))
            {
            // Every other inner scheme passes only while journalcache-highunits is the literal
            // "0". For example, "10M" combined with such a scheme throws, and the message names
            // the scheme's class.
            throw new IllegalStateException("Specifying federation journal cache high units on scheme "
                                                    + schemeInternal.getClass().getName() + " is not supported");
            }
        }
        }

    // ----- CDB Addressable getters and setters ----------------------------

    /**
     * Obtains an inline builder that will be used to realize a
     * {@link FederatedServiceLoadBalancer} for the cache service.
     *
     * @return  an inline builder for a {@link FederatedServiceLoadBalancer}
     *          or {@code null} if one has not been set
     */
    public FederatedServiceLoadBalancerBuilder getLoadBalancerBuilder()
        {
        // This is never null unless null was injected, because the field defaults to a builder
        // constructed with null arguments.
        return m_bldrLoadBalancer;
        }

    /**
     * Sets an inline builder that will be used to realize a
     * {@link FederatedServiceLoadBalancer}.
     *
     * @param bldrLoadBalancer  a {@link FederatedServiceLoadBalancer} builder
     */
    @Injectable("load-balancer")
    public void setLoadBalancer(FederatedServiceLoadBalancerBuilder bldrLoadBalancer)
        {
        // Replacing the builder only affects managers realized afterwards; managers already
        // returned keep the load balancer set on them.
        m_bldrLoadBalancer = bldrLoadBalancer;
        }

    /**
     * Obtain the destination that will be used by this participant.   Defaults
     * to the service name if not specified.
     *
     * @return the destination that will be used by this participant
     */
    public String getParticipantDestination()
        {
        String sDestination = m_sParticipantDestination;
        
        // The service name is used only when no destination was injected. An injected empty string
        // is returned as is, unlike TopologyReference, which treats empty names as missing.
        return sDestination == null ? getServiceName() : sDestination;
        }
    
    /**
     * Set the destination this participant should listen for messages.
     *
     * @param sParticipantDest  the destination that will be used by this
     *                          participant
     */
    @Injectable("participant-destination-name")
    public void setParticipantDestination(String sParticipantDest)
        {
        // Null restores the service-name fallback in getParticipantDestination.
        m_sParticipantDestination = sParticipantDest;
        }
    
    /**
     * Obtain the list of topologies configured for this federated service.
     *
     * @return  the list of topology references
     */
    public List<TopologyReference> getTopologies()
        {
        // The live backing list is returned, so callers that modify it change this scheme's
        // topologies directly.
        return this.f_listTopologies;
        }
    
    /**
     * Add mappings to a list of topologies to be included in the federated
     * service.
     *
     * @param listRefs  a list topology references to be associated with the
     *                  federated service
     */
    @Injectable
    public void setTopologies(List<TopologyReference> listRefs)
        {
        // Injection appends rather than replaces. Two injections accumulate both lists, duplicates
        // included, and a null list makes ArrayList.addAll throw NullPointerException.
        this.f_listTopologies.addAll(listRefs);
        }
    
    /**
    * Set the element <code>journalcache-highunits</code>.
    *
    * @param sHighUnits  a binary units-string such as <tt>1M</tt>; a value of
    *                    zero means that the journalcache.bin size will not be
    *                    constrained
    */
    @Injectable
    public void setJournalcacheHighunits(String sHighUnits)
        {
        // The value is stored unparsed. validate and realizeBackingMapManager compare it with the
        // literal "0", and realizeBackingMapManager passes it unchanged to the manager's
        // setJCacheHighunits.
        m_sHighUnits = sHighUnits;
        }

    /**
    * Set the element <code>journalcache-highunits</code>.
    *
    * @param nHighUnits  number of units; a value of
    *                    zero means that the journalcache.bin size will not be
    *                    constrained
    * @deprecated  use {@link #setJournalcacheHighunits(String)} instead
    */
    @Deprecated
    public void setJournalcacheHighunits(int nHighUnits)
        {
        // String.valueOf turns 0 into "0", which matches the zero checks elsewhere. 1048576
        // becomes "1048576", which is treated as a non-zero setting.
        m_sHighUnits = String.valueOf(nHighUnits);
        }

    /**
    * Get the CacheScheme of the internal JournalCache
    *
    * @return a CacheScheme
    */
    public BackingMapScheme getJournalcacheBackingMapScheme()
        {
        return m_schemeJournalCacheBackingMap;
        }

    /**
     * Set the internal JournalCache's BackingMapScheme.
     *
     * @param scheme  the CacheScheme to be use to configure
     *                the JournalCache's BackingMap
     */
    @Injectable
    public void setJournalcacheBackingMapScheme(BackingMapScheme scheme)
        {
        // Clearing the default flag disables the BINARY unit-calculator default in
        // realizeBackingMapManager, whose cast assumes the constructor's RamJournalScheme. An
        // injected scheme's inner scheme may be of any type.
        m_fUsingDefaultBackingMapScheme = false;
        m_schemeJournalCacheBackingMap = scheme;
        }

    /**
     * Sets a flag indicating whether the old value should accompany a member entry
     * to another member when sending an update of an entry.
     *
     * @param fSendOldValue  SendOldValue option used for federated services
     */
    @Injectable
    public void setSendOldValue(boolean fSendOldValue)
        {
        // The flag defaults to true and is only read when realizeBackingMapManager copies it into
        // the manager.
        m_fSendOldValue = fSendOldValue;
        }

    /**
     * Set whether loading should be done from remote sites. If true, the
     * backing map for this member will load from a remote site if local
     * loading fails and no value is present in memory.
     *
     * This parameter should only be used when the federation journal
     * algorithms are configured to support a loading form of a CacheStore
     * backing map (e.g. ReadWriteBackingMap, OverflowMap, or a custom
     * BackingMap). If it does not apply, it will be disregarded.
     *
     * @param fFederatedLoading  the federated loading flag to set
     */
    @Injectable("backing-map-scheme/read-write-backing-map-scheme"
           + "/cachestore-scheme/federated-loading")
    public void setFederatedLoading(boolean fFederatedLoading)
        {
        // The flag defaults to false and, like the other flags, is forwarded unchanged to the
        // manager at realization.
        m_fFederatedLoading = fFederatedLoading;
        }

    /**
     * Returns the AddressProvider used to find the proxy for the local
     * federation participant.
     *
     * @return the configured AddressProvider, or {@code null} if none
     *         has been set
     */
    public AddressProvider getAddressProvider()
        {
        // The provider is null when no address-provider element was injected, and that null is
        // passed on to the manager.
        return m_addressProvider;
        }

    /**
     * Sets the AddressProvider by realizing it from the given builder.
     *
     * @param addrProviderBuilder the AddressProviderBuilder to use when instantiating
     *                            the AddressProvider
     */
    @Injectable("address-provider")
    public void setAddressProvider(ParameterizedBuilder<AddressProvider> addrProviderBuilder)
        {
        // The provider is realized immediately at injection rather than at service start. It uses
        // system-property resolution and the AddressProvider class's own loader instead of the
        // cache factory's resolver. Only the realized provider is kept, so the builder cannot be
        // re-realized later.
        m_addressProvider = addrProviderBuilder.realize(new SystemPropertyParameterResolver(), AddressProvider.class.getClassLoader(), null);
        }
    
    /**
     * Get the SocketProviderBuilder to be used by the FederatedBackingMapManager.
     *
     * @return a SocketProviderBuilder
     */
    public SocketProviderBuilder getSocketProviderBuilder()
        {
        // The default wraps SocketProviderFactory.DEFAULT_SOCKET_PROVIDER.
        // realizeBackingMapManager calls realize on whatever builder is held.
        return m_builderSocketProvider;
        }

    /**
     * Set the SocketProviderBuilder to be used with sockets that
     * are used by the federation infrastructure caches.
     *
     * @param builder the SocketProviderBuilder to use
     */
    @Injectable("socket-provider")
    public void setSocketProviderBuilder(SocketProviderBuilder builder)
        {
        m_builderSocketProvider = builder;
        }    
    
    /**
     * Return the Ack cache name.
     *
     * @return the Ack cache name
     */
    public String getAckCacheName()
        {
        // This is null until initInternalCacheNames has run.
        return m_sAckCache;
        }

    /**
     * Return the Envelope cache name.
     *
     * @return the Envelope cache name
     */
    public String getEnvelopeCacheName()
        {
        // This is null until initInternalCacheNames has run.
        return m_sEnvelopeCache;
        }

    /**
     * Return the JournalRecord cache name.
     *
     * @return the JournalRecord cache name
     */
    public String getJournalCacheName()
        {
        // This is null until initInternalCacheNames has run.
        return m_sJournalCache;
        }
    
    /**
     * Return the set of internal cache names.
     * 
     * @return the set of internal cache names
     */
    public Set<String> getInternalCacheNames()
        {
        // This is null until initInternalCacheNames has run; afterwards it is the unmodifiable
        // three-name set.
        return m_setInternalCacheNames;
        }

    /**
     * Initialize the internal cache names, using the cache service
     * name as a prefix.
     * 
     * @return the Set of internal cache names
     */
    public Set<String> initInternalCacheNames()
        {
        // Names are collected into a LiteSet before being wrapped.
        Set<String>   setCaches = new LiteSet();
        // Example: service "Orders" yields "Orders$Ack", "Orders$Envelope" and
        // "Orders$JournalRecord".
        NameConverter converter = new NameConverter(getServiceName());

        // Each call builds a fresh converter from the current service name. Calling it again after
        // the service name changes replaces the converter, all three names and the set together,
        // keeping them consistent.
        m_converter    = converter;
        m_sAckCache     = converter.convert("Ack");
        m_sEnvelopeCache     = converter.convert("Envelope");
        m_sJournalCache = converter.convert("JournalRecord");

        setCaches.add(m_sAckCache);
        setCaches.add(m_sEnvelopeCache);
        setCaches.add(m_sJournalCache);

        // The set is wrapped as unmodifiable, so neither callers nor the manager can add names
        // through it.
        m_setInternalCacheNames = Collections.unmodifiableSet(setCaches);

        return m_setInternalCacheNames;
        }

    /**
     * Return the NameConverter used for generating the names of the
     * different infrastructure caches.
     *
     * @return the NameConverter used for generating the names of the
     *         different infrastructure caches
     */
    public NameConverter getNameConverter()
        {
        // This is null until initInternalCacheNames has stored the converter.
        return m_converter;
        }

    // ---- inner class: NameConverter --------------------------------------

    /**
     * NameConverter is a helper class used to convert scheme names
     * (e.g. Ack, Envelope) into internal caches names for use by the federation
     * infrastructure.
     *
     */
    public static class NameConverter
            implements Converter<String, String>
        {
        // ----- constructors -------------------------------------------

        public NameConverter(String sServiceName)
            {
            // The service name is fixed at construction. A null name is appended by StringBuilder
            // as the text "null".
            f_sServiceName = sServiceName;
            }

        // ----- Converter Interface ------------------------------------

        @Override
        public String convert(String sSchemeName)
            {
            // The result is the service name, a '$' and the scheme name. Example: service "Orders"
            // and scheme "Ack" give "Orders$Ack".
            return new StringBuilder()
                    .append(f_sServiceName)
                    .append('$')
                    .append(sSchemeName)
                    .toString();
            }

        // ----- data members -------------------------------------------

        /**
         * The name of the cache service used when generating the
         * internal cache names.
         */
        private final String f_sServiceName;
        }

    /**
     * Class representing the topology information used for federated
     * topology references.
     */
    public static class TopologyReference
        {
        /**
         * Resolve the destination cache name, falling back to the given
         * cache name if none is configured.
         *
         * @param resolver  the ParameterResolver to use to resolve any macros
         * @param sCacheName  the cache name to use as a fallback
         *
         * @return the destination cache name to use for the associated federated
         * topology
         */
        public String resolveDestinationCacheName(ParameterResolver resolver, String sCacheName)
            {
            // The configured cache name is evaluated on each call, so macros resolve against the
            // supplied resolver.
            String sName = getCacheName(resolver);
            // A null or empty resolved name falls back to the caller's cache name. Example: with
            // no cache-name configured, resolveDestinationCacheName(r, "trades") returns "trades".
            if (sName == null || sName.length() == 0)
                {
                sName = sCacheName;
                }
            return sName;
            }

        /**
         * Obtains the cache name to be used with the federated topology.
         *
         * @param resolver the ParameterResolver to use to resolve any macros that
         *                 may exist in the name
         *
         * @return  the name of the cache to use
         */
        public String getCacheName(ParameterResolver resolver)
            {
            // The default expression is a literal empty string, so an unset cache name evaluates
            // to "".
            return m_exprCacheName.evaluate(resolver);
            }

        /**
         * Sets the cache name to be used.
         *
         * @param expr the name of the cache to use.
         */
        @Injectable
        public void setCacheName(Expression<String> expr)
            {
            // Replacing the expression changes what later getCacheName and
            // resolveDestinationCacheName calls resolve to.
            m_exprCacheName = expr;
            }

        /**
         * Obtains the name of the topology.
         *
         * @param resolver the ParameterResolver to use to resolve any macros that
         *                 may exist in the name
         *
         * @return the name of the topology
         */
        public String getName(ParameterResolver resolver)
            {
            // The topology name is evaluated with the given resolver on every call rather than
            // cached.
            String sName = m_exprTopologyName.evaluate(resolver);
            // A null or empty name becomes "Default-Topology". For example, an unset name (the
            // default literal "") returns "Default-Topology".
            return sName != null && !sName.isEmpty() ? sName : "Default-Topology";
            }

        /**
         * Sets the name of the topology.
         *
         * @param expr the name to use for the topology
         */
        @Injectable
        public void setName(Expression<String> expr)
            {
            // Replacing the expression changes what later getName calls resolve to.
            m_exprTopologyName = expr;
            }

        // ---- data members ------------------------------------------------

        /**
         * The name of the topology.
         */
        private Expression<String> m_exprTopologyName = new LiteralExpression<>("");

        /**
         * The name of the cache to use when federating with this topology.
         */
        private Expression<String> m_exprCacheName = new LiteralExpression<>("");
        }

    // ----- data members ---------------------------------------------------

    /**
     * The high units value to use for our internal JournalCache.
     * This represents a hint to the maximum amount of memory to use when
     * caching up inactive data for our various remote partners.
     */
    private String m_sHighUnits = "0";


    /**
     * Underlying JournalCache CacheScheme used to configure the internal
     * JournalCache.  By default this is a RamJournalScheme.
     */
    private BackingMapScheme m_schemeJournalCacheBackingMap;


    /**
     * Attribute indicating whether a federation message should be
     * sent from the primary location containing the old value for the
     * entry.  A value of true means a federation update sent from a
     * member at the primary location will contain an old value (value
     * prior to the most recent change) if the entry was already mapped in
     * the member.
     */
    private boolean m_fSendOldValue = true;


    /**
     * The flag indicating whether loading should be federated; this
     * is only used when the federation journal algorithms are
     * configured to support a loading form of a CacheStore
     * backing map (e.g. ReadWriteBackingMap, OverflowMap, or a
     * custom BackingMap).
     */
    private boolean m_fFederatedLoading = false;


    /**
     * A flag indicating that the journal cache BackingMapScheme
     * is the default one created by this scheme.
     */
    private boolean m_fUsingDefaultBackingMapScheme = true;
    
    /**
     * The destination that this participant should use for messages.
     * If this is not defined then the service name will be used.
     */
    private String m_sParticipantDestination;
    
    /**
     * The list of topology information used for federation.
     */
    private final List<TopologyReference> f_listTopologies = new ArrayList<>();
    
    /**
     * Convenience accessor for internal caches use by the federation
     * infrastructure.
     */
    private Set<String> m_setInternalCacheNames;
    
    /**
     * Contains the Ack scheme name.
     */
    private String m_sAckCache;

    /**
     * Contains the Envelope scheme name.
     */
    private String m_sEnvelopeCache;

    /**
     * Contains the JournalRecord scheme name.
     */
    private String m_sJournalCache;

    /**
     * The NameConverter to use when generating the internal cache names.
     */
    private FederatedScheme.NameConverter m_converter;

    /**
     * The FederatedServiceLoadBalancerBuilder to use to create the load
     * balancer to determine where client requests should be sent in the
     * case of a topology of more than 2 participants in the federation.
     */
    private FederatedServiceLoadBalancerBuilder m_bldrLoadBalancer = new FederatedServiceLoadBalancerBuilder(null, null);

    /**
     * The AddressProvider to use to find the proxy for the local federation
     * participant.
     */
    private AddressProvider m_addressProvider;

    /**
     * The SocketProviderBuilder used by the federation infrastructure.
     */
    private SocketProviderBuilder m_builderSocketProvider = new SocketProviderBuilder(SocketProviderFactory.DEFAULT_SOCKET_PROVIDER);

    // ----- constants ------------------------------------------------------

    /**
     * Element name used to specify the <journalcache-highunits> element
     */
    public static final String JOURNALCACHE_HIGHUNITS = "journalcache-highunits";
    }
