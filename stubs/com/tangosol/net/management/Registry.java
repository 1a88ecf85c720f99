// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.management;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface Registry
    {
    public default void register(String sName, Object oBean)
        {
        }
    public default void unregister(String sName)
        {
        }
    public default String ensureGlobalName(String sName)
        {
        return null;
        }
    public default NotificationManager getNotificationManager()
        {
        return null;
        }
    }
