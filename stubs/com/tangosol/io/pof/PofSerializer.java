// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.pof;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface PofSerializer<T>
    {
    public default void serialize(PofWriter out, T value) throws IOException
        {
        }
    public default T deserialize(PofReader in) throws IOException
        {
        return null;
        }
    }
