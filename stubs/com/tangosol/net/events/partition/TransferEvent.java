// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events.partition;

import com.tangosol.util.BinaryEntry;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface TransferEvent extends com.tangosol.net.events.Event<TransferEvent.Type>
    {
    public default int getPartitionId()
        {
        return 0;
        }
    public default Map<String, Set<BinaryEntry>> getEntries()
        {
        return null;
        }
    public static interface RecoveryTransferEvent extends TransferEvent
        {
        public default String getSnapshotName()
            {
            return null;
            }
        }
    public static enum Type
        {
        ARRIVED, ASSIGNED, DEPARTED, LOST, RECOVERED;
        }
    }
