// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.internal;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class DefaultObjectInputFilter
    {
    public static DefaultObjectInputFilter.Scope bridge(ObjectInputFilter filter)
        {
        return null;
        }
    public static interface Scope extends AutoCloseable
        {
        public default void close()
            {
            }
        }
    }
