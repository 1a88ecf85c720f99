// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.messaging;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface Request extends Message
    {
    public default long getId()
        {
        return 0L;
        }
    public default void setId(long nId)
        {
        }
    public default Request.Status getStatus()
        {
        return null;
        }
    public default void setStatus(Request.Status status)
        {
        }
    public default Response ensureResponse()
        {
        return null;
        }
    public static interface Status
        {
        boolean isClosed();
        void cancel();
        void cancel(Throwable cause);
        Request getRequest();
        Response getResponse();
        Response waitForResponse();
        Response waitForResponse(long cMillis);
        }
    }
