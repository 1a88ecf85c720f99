package com.tangosol.coherence.transaction;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface TransactionId
    {
    public default long getId()
        {
        return 0L;
        }
    }
