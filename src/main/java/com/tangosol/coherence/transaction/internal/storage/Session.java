package com.tangosol.coherence.transaction.internal.storage;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class Session
    {
    public Session()
        {
        }
    public void recordSyntheticKeys(String sTable, Set setKeys)
        {
        }
    }
