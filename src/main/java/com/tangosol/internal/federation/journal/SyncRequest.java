package com.tangosol.internal.federation.journal;

import com.tangosol.io.pof.PortableObject;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class SyncRequest implements PortableObject
    {
    public static boolean isSyncRequest(Object oValue)
        {
        return false;
        }
    public String getParticipant()
        {
        return null;
        }
    }
