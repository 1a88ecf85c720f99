// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.tangosol.io.Serializer;
import com.tangosol.run.xml.XmlElement;
import com.tangosol.util.ResourceRegistry;
import com.tangosol.util.ServiceListener;

import java.util.function.IntPredicate;

/**
 * A clustered service.
 */
public interface Service
    {
    /**
     * @return the cluster the service runs in
     */
    Cluster getCluster();

    /**
     * @return the description of the service
     */
    ServiceInfo getInfo();

    /**
     * @return the class loader of the service
     */
    ClassLoader getContextClassLoader();

    /**
     * @param loader  the class loader of the service
     */
    void setContextClassLoader(ClassLoader loader);

    /**
     * @return the configuration of the service
     */
    ServiceDependencies getDependencies();

    /**
     * @param deps  the configuration of the service
     */
    void setDependencies(ServiceDependencies deps);

    /**
     * @param listener  a listener to add
     */
    void addMemberListener(MemberListener listener);

    /**
     * @param listener  a listener to remove
     */
    void removeMemberListener(MemberListener listener);

    /**
     * @return the user context
     */
    Object getUserContext();

    /**
     * @param oCtx  the user context
     */
    void setUserContext(Object oCtx);

    /**
     * @return the serializer of the service
     */
    Serializer getSerializer();

    /**
     * @param listener  a listener to add
     */
    void addServiceListener(ServiceListener listener);

    /**
     * @param listener  a listener to remove
     */
    void removeServiceListener(ServiceListener listener);

    /**
     * @return the resources of the service
     */
    ResourceRegistry getResourceRegistry();

    /**
     * @return true if every member runs at least the given version
     */
    boolean isVersionCompatible(int nMajor, int nMinor, int nMicro, int nPatchSet, int nPatch);

    /**
     * @return true if every member runs at least the given version
     */
    boolean isVersionCompatible(int nYear, int nMonth, int nPatch);

    /**
     * @return true if every member runs at least the given encoded version
     */
    boolean isVersionCompatible(int nVersion);

    /**
     * @return true if the encoded version of every member passes the predicate
     */
    boolean isVersionCompatible(IntPredicate predicate);

    /**
     * @return the lowest encoded version among the members
     */
    int getMinimumServiceVersion();

    /**
     * @param xml  the configuration
     */
    void configure(XmlElement xml);

    /**
     * Start the service.
     */
    void start();

    /**
     * @return true while the service runs
     */
    boolean isRunning();

    /**
     * Stop the service in an orderly way.
     */
    void shutdown();

    /**
     * Stop the service at once.
     */
    void stop();
    }
