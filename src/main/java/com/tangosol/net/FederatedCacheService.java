package com.tangosol.net;

import com.tangosol.internal.federation.participant.StateChangeCommand;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface FederatedCacheService extends DistributedCacheService
    {
    public default void updateParticipantState(String sParticipant, StateChangeCommand cmd)
        {
        }
    }
