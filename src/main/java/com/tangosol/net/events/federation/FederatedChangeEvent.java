package com.tangosol.net.events.federation;

import com.tangosol.coherence.federation.ChangeRecord;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface FederatedChangeEvent extends com.tangosol.net.events.Event<FederatedChangeEvent.Type>
    {
    public default Map<String, Iterable<ChangeRecord<Object, Object>>> getChanges()
        {
        return null;
        }
    public default String getParticipant()
        {
        return null;
        }
    public static enum Type
        {
        COMMITTING_LOCAL, REPLICATING;
        }
    }
