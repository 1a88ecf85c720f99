package com.tangosol.internal.federation.journal;

import com.tangosol.io.pof.PortableObject;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class AckKey implements PortableObject
    {
    public AckKey()
        {
        }
    public AckKey(int nPidSource, String sParticipant, int nPid)
        {
        }
    public boolean isOutbound()
        {
        return false;
        }
    }
