package com.tangosol.net.events.federation;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface FederatedPartitionEvent extends com.tangosol.net.events.Event<FederatedPartitionEvent.Type>
    {
    public default int getPartitionId()
        {
        return 0;
        }
    public default String getParticipant()
        {
        return null;
        }
    public default String getLocalParticipant()
        {
        return null;
        }
    public static enum Type
        {
        SYNCING, SYNCED;
        }
    }
