/*
 * Presents the service behind a transactional cache as both a CacheService and a
 * PartitionedService. Every call fetches the service afresh from the ServiceContext through
 * getService, so the wrapper holds no service reference and follows whatever service the context
 * reports. Access to the backing map manager and releasing or destroying caches always throw
 * UnsupportedOperationException. Cache names come from the context's schema, getCluster hands back
 * a ClusterWrapper, and every other method passes straight through. Partition methods cast the
 * service to PartitionedService, so they throw ClassCastException when the wrapped service is not
 * partitioned.
 */
package com.tangosol.coherence.transaction.internal;

import com.tangosol.io.Serializer;
import com.tangosol.net.BackingMapManager;
import com.tangosol.net.CacheService;
import com.tangosol.net.Cluster;
import com.tangosol.net.Member;
import com.tangosol.net.MemberListener;
import com.tangosol.net.NamedCache;
import com.tangosol.net.PartitionedService;
import com.tangosol.net.ServiceDependencies;
import com.tangosol.net.ServiceInfo;
import com.tangosol.net.partition.KeyAssociator;
import com.tangosol.net.partition.KeyPartitioningStrategy;
import com.tangosol.net.partition.PartitionAssignmentStrategy;
import com.tangosol.net.partition.PartitionListener;
import com.tangosol.net.partition.PartitionSet;
import com.tangosol.run.xml.XmlElement;
import com.tangosol.util.ResourceRegistry;
import com.tangosol.util.ServiceListener;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.function.IntPredicate;

/**
 * The ServiceWrapper class is used to put out a consistent facade on
 * the service that runs inside of a transactional cache.  Operations
 * which are not compatible with a transactional cache are overridden;
 * the rest are delegated to the wrapped service.
 */
public class ServiceWrapper
        implements CacheService,
                   PartitionedService
    {
    // ------ constructors -------------------------------------------------------

    /**
     * Create the wrapper.
     */
    public ServiceWrapper(ServiceContext context)
        {
        // The context is kept rather than the service, so each call sees the service the context
        // currently returns.
        f_context = context;
        }


    // ----- BackingMapManager methods ---------------------------------------

    /**
     * {@inheritDoc}
     */
    public BackingMapManager getBackingMapManager()
        {
        // Always throws, so the backing maps can be neither read nor replaced through this facade.
        throw new UnsupportedOperationException("This operation is currently not supported for transactional caches");
        }

    /**
     * {@inheritDoc}
     */
    public void setBackingMapManager(BackingMapManager manager)
        {
        // Always throws, whatever manager is passed, including null.
        throw new UnsupportedOperationException("This operation is currently not supported for transactional caches");
        }

    // ----- CacheService methods --------------------------------------------

    /**
     * {@inheritDoc}
     */
    public void releaseCache(NamedCache map)
        {
        // Releasing is refused just like destroying, so a NamedCache obtained through ensureCache
        // stays with the underlying service.
        throw new UnsupportedOperationException("This operation is currently not supported for transactional caches");
        }

    /**
     * {@inheritDoc}
     */
    public void destroyCache(NamedCache map)
        {
        // Always throws; the cache is not touched.
        throw new UnsupportedOperationException("This operation is currently not supported for transactional caches");
        }

    /**
     * {@inheritDoc}
     */
    public NamedCache ensureCache(String sName, ClassLoader loader)
        {
        // Passes through unchanged, so the cache returned is the underlying service's own and is
        // not wrapped.
        return(getService().ensureCache(sName, loader));
        }

    /**
     * {@inheritDoc}
     */
    public Enumeration getCacheNames()
        {
        // Names come from the schema's logical tables, not from the caches the underlying service
        // holds, and they keep the order of the schema's collection.
        return(Collections.enumeration(f_context.getSchema().getLogicalTableNames()));
        }


    // ----- Service methods -------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public ServiceDependencies getDependencies()
        {
        // Dependencies are the underlying service's, so they describe that service rather than
        // this wrapper.
        return(getService().getDependencies());
        }

    /**
     * {@inheritDoc}
     */
    public Cluster getCluster()
        {
        // wrap the cluster of the underlying service

        return (new ClusterWrapper(getService().getCluster()));
        }

    /**
     * {@inheritDoc}
     */
    public ServiceInfo getInfo()
        {
        // Info also describes the underlying service.
        return (getService().getInfo());
        }

    /**
     * {@inheritDoc}
     */
    public void addMemberListener(MemberListener listener)
        {
        // The listener is registered on the underlying service; removeMemberListener must be given
        // the same listener to undo it.
        getService().addMemberListener(listener);
        }

    /**
     * {@inheritDoc}
     */
    public void removeMemberListener(MemberListener listener)
        {
        getService().removeMemberListener(listener);
        }

    /**
     * {@inheritDoc}
     */
    public Object getUserContext()
        {
        // The user context is the one stored on the underlying service, shared with anyone else
        // holding that service.
        return (getService().getUserContext());
        }

    /**
     * {@inheritDoc}
     */
    public void setUserContext(Object oCtx)
        {
        // Sets the context on the underlying service, so other users of that service see the
        // change.
        getService().setUserContext(oCtx);
        }


    // ----- Grid methods ----------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public Serializer getSerializer()
        {
        return (getService().getSerializer());
        }

    /**
     * {@inheritDoc}
     */
    public void addServiceListener(ServiceListener listener)
        {
        getService().addServiceListener(listener);
        }

    /**
     * {@inheritDoc}
     */
    public void removeServiceListener(ServiceListener listener)
        {
        getService().removeServiceListener(listener);
        }


    // ----- Service methods -------------------------------------------------

    /**
     * {@inheritDoc}
     */
    public void setDependencies(ServiceDependencies deps)
        {
        // Changes the dependencies of the underlying service itself.
        getService().setDependencies(deps);
        }

    /**
     * {@inheritDoc}
     */
    public ResourceRegistry getResourceRegistry()
        {
        return (getService().getResourceRegistry());
        }

    /**
     * {@inheritDoc}
     */
    public boolean isVersionCompatible(int nMajor, int nMinor, int nMicro,
            int nPatchSet, int nPatch)
        {
        // All version checks answer for the underlying service.
        return(getService().isVersionCompatible(nMajor, nMinor, nMicro, nPatchSet, nPatch));
        }

    /**
     * {@inheritDoc}
     */
    public boolean isVersionCompatible(int nYear, int nMonth, int nPatch)
        {
        return(getService().isVersionCompatible(nYear, nMonth, nPatch));
        }

    /**
     * {@inheritDoc}
     */
    public boolean isVersionCompatible(int nVersion)
        {
        return(getService().isVersionCompatible(nVersion));
        }

    /**
     * {@inheritDoc}
     */
    public boolean isVersionCompatible(IntPredicate predicate)
        {
        return (getService().isVersionCompatible(predicate));
        }

    /**
     * {@inheritDoc}
     */
    public int getMinimumServiceVersion()
        {
        return(getService().getMinimumServiceVersion());
        }

    /**
     * {@inheritDoc}
     */
    public void configure(XmlElement xml)
        {
        // Configuration goes to the underlying service.
        getService().configure(xml);
        }

    /**
     * {@inheritDoc}
     */
    public void start()
        {
        // Lifecycle calls act on the underlying service itself, so stopping or shutting down
        // through the wrapper does so for every user of that service.
        getService().start();
        }

    /**
     * {@inheritDoc}
     */
    public boolean isRunning()
        {
        return(getService().isRunning());
        }

    /**
     * {@inheritDoc}
     */
    public void shutdown()
        {
        getService().shutdown();
        }

    /**
     * {@inheritDoc}
     */
    public void stop()
        {
        getService().stop();
        }

    /**
     * {@inheritDoc}
     */
    public ClassLoader getContextClassLoader()
        {
        // Class loader get and set both act on the underlying service.
        return (getService().getContextClassLoader());
        }

    /**
     * {@inheritDoc}
     */
    public void setContextClassLoader(ClassLoader loader)
        {
        getService().setContextClassLoader(loader);
        }

    /**
     * {@inheritDoc}
     */
    public int getBackupCount()
        {
        // Each partition method casts to PartitionedService; a service that is not partitioned
        // throws ClassCastException here.
        return (((PartitionedService)getService()).getBackupCount());
        }

    /**
     * {@inheritDoc}
     */
    public KeyAssociator getKeyAssociator()
        {
        return (((PartitionedService)getService()).getKeyAssociator());
        }

    /**
     * {@inheritDoc}
     */
    public Member getKeyOwner(Object oKey)
        {
        // Ownership is resolved by the underlying service for the key as given, with no
        // translation by the wrapper.
        return (((PartitionedService)getService()).getKeyOwner(oKey));
        }

    /**
     * {@inheritDoc}
     */
    public KeyPartitioningStrategy getKeyPartitioningStrategy()
        {
        return (((PartitionedService)getService()).getKeyPartitioningStrategy());
        }

    /**
     * {@inheritDoc}
     */
    public PartitionSet getOwnedPartitions(Member member)
        {
        return (((PartitionedService)getService()).getOwnedPartitions(member));
        }

    /**
     * {@inheritDoc}
     */
    public Set getOwnershipEnabledMembers()
        {
        return (((PartitionedService)getService()).getOwnershipEnabledMembers());
        }

    /**
     * {@inheritDoc}
     */
    public Member getOwnershipSenior()
        {
        return (((PartitionedService)getService()).getOwnershipSenior());
        }

    /**
     * {@inheritDoc}
     */
    public PartitionAssignmentStrategy getPartitionAssignmentStrategy()
        {
        return (((PartitionedService)getService()).getPartitionAssignmentStrategy());
        }

    /**
     * {@inheritDoc}
     */
    public int getPartitionCount()
        {
        return (((PartitionedService)getService()).getPartitionCount());
        }

    /**
     * {@inheritDoc}
     */
    public Member getPartitionOwner(int nPartition)
        {
        return (((PartitionedService)getService()).getPartitionOwner(nPartition));
        }

    /**
     * {@inheritDoc}
     */
    public int getOwnershipVersion(int nPartition)
        {
        // The partition number is passed through unchanged to the underlying service.
        return (((PartitionedService)getService()).getOwnershipVersion(nPartition));
        }


    /**
     * {@inheritDoc}
     */
    public Member getBackupOwner(int nPartition, int nBackup)
        {
        return (((PartitionedService)getService()).getBackupOwner(nPartition, nBackup));
        }

    /**
     * {@inheritDoc}
     */
    public void addPartitionListener(PartitionListener listener)
        {
        ((PartitionedService)getService()).addPartitionListener(listener);
        }

    /**
     * {@inheritDoc}
     */
    public void removePartitionListener(PartitionListener listener)
        {
        ((PartitionedService)getService()).removePartitionListener(listener);
        }


    // ------ helpers ------------------------------------------------------------

    /**
     * Obtain the wrapped service.
     *
     * @return the service that is wrapped
     */
    public CacheService getService()
        {
        // Fetched from the context on every call and cast to CacheService; a service of another
        // type throws ClassCastException.
        return ( (CacheService)f_context.getService());
        }


    // ------ data members -------------------------------------------------------

    /**
     * Service context for the service that is wrapped.
     */
    private final ServiceContext f_context;
    }
