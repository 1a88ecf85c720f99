// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.management;

import javax.management.Notification;

/**
 * Sends notifications through registered MBeans.
 */
public interface NotificationManager
    {
    /**
     * Send a notification through the MBean registered under the name; nothing is sent when no
     * notification-emitting MBean is registered under it.
     *
     * @param sName         the MBean name, as given to the registry
     * @param notification  the notification
     */
    void trigger(String sName, Notification notification);
    }
