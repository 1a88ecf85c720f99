// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.messaging;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface Response extends Message
    {
    public default long getRequestId()
        {
        return 0L;
        }
    public default boolean isFailure()
        {
        return false;
        }
    public default Object getResult()
        {
        return null;
        }
    }
