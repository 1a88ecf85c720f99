// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.net.exabus;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface Depot
    {
    public default EndPoint resolveEndPoint(String sName)
        {
        return null;
        }
    }
