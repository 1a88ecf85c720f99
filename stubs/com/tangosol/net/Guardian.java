// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface Guardian
    {
    Guardian.GuardContext guard(Guardable guardable);
    Guardian.GuardContext guard(Guardable guardable, long cMillis, float flPctRecover);
    long getDefaultGuardTimeout();
    float getDefaultGuardRecovery();
    public static interface GuardContext
        {
        public default void heartbeat()
            {
            }
        }
    }
