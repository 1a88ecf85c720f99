// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.net.exabus;

import com.oracle.common.base.Collector;
import com.oracle.common.io.BufferSequence;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface MessageBus
    {
    public default void setEventCollector(Collector<Event> collector)
        {
        }
    public default EndPoint getLocalEndPoint()
        {
        return null;
        }
    public default void open()
        {
        }
    public default void close()
        {
        }
    public default void connect(EndPoint peer)
        {
        }
    public default void send(EndPoint peer, BufferSequence bufseq, Object receipt)
        {
        }
    public default void flush()
        {
        }
    public default void disconnect(EndPoint peer)
        {
        }
    public default void release(EndPoint peer)
        {
        }
    }
