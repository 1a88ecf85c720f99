package com.tangosol.internal.federation.journal;

import com.tangosol.io.pof.PortableObject;
import com.tangosol.util.InvocableMap;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class EnvelopeRemoveProcessor implements InvocableMap.EntryProcessor, PortableObject
    {
    public static final EnvelopeRemoveProcessor INSTANCE = null;
    public Object process(InvocableMap.Entry entry)
        {
        return null;
        }
    }
