// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.internal.util;

import com.tangosol.net.Guardian;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class DefaultDaemonPoolDependencies
    {
    public DefaultDaemonPoolDependencies()
        {
        }
    public void setGuardian(Guardian guardian)
        {
        }
    public void setName(String sName)
        {
        }
    public void setThreadGroup(ThreadGroup group)
        {
        }
    }
