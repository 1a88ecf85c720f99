// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.pof;

import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class SimplePofContext
    {
    public void registerUserType(int nTypeId, Class clz, PofSerializer serializer)
        {
        }
    protected Map m_mapTypeId;
    public int getUserTypeIdentifier(Class clz)
        {
        return 0;
        }
    public int getUserTypeIdentifier(String sClass)
        {
        return 0;
        }
    public boolean isUserType(Class clz)
        {
        return false;
        }
    public boolean isUserType(String sClass)
        {
        return false;
        }
    public Class getClass(int nTypeId)
        {
        return null;
        }
    public void serialize(WriteBuffer.BufferOutput out, Object o) throws IOException
        {
        }
    public Object deserialize(ReadBuffer.BufferInput in) throws IOException
        {
        return null;
        }
    }
