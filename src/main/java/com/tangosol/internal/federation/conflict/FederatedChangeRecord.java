package com.tangosol.internal.federation.conflict;

import com.tangosol.coherence.federation.ChangeRecord;
import com.tangosol.net.events.federation.FederatedChangeEvent;
import com.tangosol.util.BinaryEntry;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class FederatedChangeRecord<K, V> implements ChangeRecord<K, V>
    {
    public FederatedChangeRecord(BinaryEntry entryLocal, BinaryEntry entryRemote, FederatedChangeEvent.Type type)
        {
        }
    public BinaryEntry finalizeChange()
        {
        return null;
        }
    public boolean isRejected()
        {
        return false;
        }
    public boolean isModified()
        {
        return false;
        }
    public boolean isLocalOnly()
        {
        return false;
        }
    }
