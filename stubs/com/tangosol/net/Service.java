// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import com.tangosol.io.Serializer;
import com.tangosol.run.xml.XmlElement;
import com.tangosol.util.ResourceRegistry;
import com.tangosol.util.ServiceListener;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface Service
    {
    public default Cluster getCluster()
        {
        return null;
        }
    public default ServiceInfo getInfo()
        {
        return null;
        }
    public default ClassLoader getContextClassLoader()
        {
        return null;
        }
    public default void setContextClassLoader(ClassLoader loader)
        {
        }
    public default ServiceDependencies getDependencies()
        {
        return null;
        }
    public default void setDependencies(ServiceDependencies deps)
        {
        }
    public default void addMemberListener(MemberListener listener)
        {
        }
    public default void removeMemberListener(MemberListener listener)
        {
        }
    public default Object getUserContext()
        {
        return null;
        }
    public default void setUserContext(Object oCtx)
        {
        }
    public default Serializer getSerializer()
        {
        return null;
        }
    public default void addServiceListener(ServiceListener listener)
        {
        }
    public default void removeServiceListener(ServiceListener listener)
        {
        }
    public default ResourceRegistry getResourceRegistry()
        {
        return null;
        }
    public default boolean isVersionCompatible(int nMajor, int nMinor, int nMicro, int nPatchSet, int nPatch)
        {
        return false;
        }
    public default boolean isVersionCompatible(int nYear, int nMonth, int nPatch)
        {
        return false;
        }
    public default boolean isVersionCompatible(int nVersion)
        {
        return false;
        }
    public default boolean isVersionCompatible(IntPredicate predicate)
        {
        return false;
        }
    public default int getMinimumServiceVersion()
        {
        return 0;
        }
    public default void configure(XmlElement xml)
        {
        }
    public default void start()
        {
        }
    public default boolean isRunning()
        {
        return false;
        }
    public default void shutdown()
        {
        }
    public default void stop()
        {
        }
    }
