// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.events.partition.cache;

import com.tangosol.util.BinaryEntry;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface EntryEvent extends com.tangosol.net.events.Event
    {
    public default Set<BinaryEntry> getEntrySet()
        {
        return null;
        }
    }
