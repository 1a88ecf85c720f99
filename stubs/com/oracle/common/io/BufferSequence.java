// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.io;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface BufferSequence
    {
    public default long getLength()
        {
        return 0L;
        }
    public default void dispose()
        {
        }
    }
