// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.journal;

import com.tangosol.net.Cluster;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class JournalService
    {
    public static JournalService ensureJournalService(Cluster cluster)
        {
        return null;
        }
    public AbstractJournalRM ensureFlashJournalRM()
        {
        return null;
        }
    public AbstractJournalRM ensureRamJournalRM()
        {
        return null;
        }
    }
