package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.coherence.transaction.internal.SimpleXid;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class DependencyManager
    {
    public boolean containsDependency(SimpleXid xid)
        {
        return false;
        }
    }
