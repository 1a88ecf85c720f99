// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.net.exabus;

import com.oracle.common.base.Disposable;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface Event extends Disposable
    {
    Event.Type getType();
    EndPoint getEndPoint();
    Object getContent();
    Object dispose(boolean fTakeContent);
    public static enum Type
        {
        RECEIPT, MESSAGE, CONNECT, DISCONNECT, BACKLOG_EXCESSIVE, BACKLOG_NORMAL, RELEASE;
        }
    }
