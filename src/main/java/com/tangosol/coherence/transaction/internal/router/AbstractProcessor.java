package com.tangosol.coherence.transaction.internal.router;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public abstract class AbstractProcessor
    {
    public static class InvocationRecord
        {
        }
    }
