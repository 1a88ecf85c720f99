// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.management;

import com.tangosol.util.Base;

import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;
import javax.management.StandardEmitterMBean;

/**
 * The registry of the MBeans of a cluster member.
 */
public interface Registry
    {
    /**
     * Register an MBean (a standard MBean, MXBean or dynamic MBean), replacing one of the same
     * name.
     *
     * @param sName  the name, e.g. "type=Federation,service=S,nodeId=1"
     * @param oBean  the MBean
     */
    void register(String sName, Object oBean);

    /**
     * Unregister the MBean of the name, if there is one.
     */
    void unregister(String sName);

    /**
     * Return the name made unique to this member (",nodeId=<member id>" appended).
     */
    String ensureGlobalName(String sName);

    /**
     * Return the notification manager of the registered MBeans.
     */
    NotificationManager getNotificationManager();

    // ----- inner class: MBeanServerRegistry -------------------------------

    /**
     * A registry over the platform MBean server; names without a domain get the domain
     * {@value #DOMAIN}.
     */
    class MBeanServerRegistry
            implements Registry, NotificationManager
        {
        /**
         * Create the registry of a member.
         *
         * @param nMemberId  the local member id
         */
        public MBeanServerRegistry(int nMemberId)
            {
            f_nMemberId = nMemberId;
            }

        @Override
        public void register(String sName, Object oBean)
            {
            ObjectName name = getObjectName(sName);
            try
                {
                if (f_server.isRegistered(name))
                    {
                    f_server.unregisterMBean(name);
                    }
                f_server.registerMBean(oBean, name);
                f_mapBeans.put(name, oBean);
                }
            catch (JMException e)
                {
                throw Base.ensureRuntimeException(e, "Failed to register MBean " + name);
                }
            }

        @Override
        public void unregister(String sName)
            {
            ObjectName name = getObjectName(sName);
            try
                {
                f_mapBeans.remove(name);
                if (f_server.isRegistered(name))
                    {
                    f_server.unregisterMBean(name);
                    }
                }
            catch (JMException e)
                {
                throw Base.ensureRuntimeException(e, "Failed to unregister MBean " + name);
                }
            }

        @Override
        public String ensureGlobalName(String sName)
            {
            return sName.contains("nodeId=") ? sName : sName + ",nodeId=" + f_nMemberId;
            }

        @Override
        public NotificationManager getNotificationManager()
            {
            return this;
            }

        @Override
        public void trigger(String sName, Notification notification)
            {
            Object oBean = f_mapBeans.get(getObjectName(sName));

            if (oBean instanceof StandardEmitterMBean)
                {
                ((StandardEmitterMBean) oBean).sendNotification(notification);
                }
            else if (oBean instanceof NotificationBroadcasterSupport)
                {
                ((NotificationBroadcasterSupport) oBean).sendNotification(notification);
                }
            }

        /**
         * Return the object name of the name, with the default domain when it has none.
         */
        public ObjectName getObjectName(String sName)
            {
            try
                {
                return new ObjectName(sName.indexOf(':') < 0 ? DOMAIN + ':' + sName : sName);
                }
            catch (MalformedObjectNameException e)
                {
                throw new IllegalArgumentException("Invalid MBean name " + sName, e);
                }
            }

        // ----- constants --------------------------------------------------

        /**
         * The domain of names given without one.
         */
        public static final String DOMAIN = "Grid";

        // ----- data members -----------------------------------------------

        private final int                     f_nMemberId;

        private final MBeanServer             f_server   = ManagementFactory.getPlatformMBeanServer();

        private final Map<ObjectName, Object> f_mapBeans = new ConcurrentHashMap<>();
        }
    }
