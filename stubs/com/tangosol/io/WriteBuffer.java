// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io;

import com.tangosol.util.Binary;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface WriteBuffer
    {
    public default WriteBuffer.BufferOutput getBufferOutput()
        {
        return null;
        }
    public default Binary toBinary()
        {
        return null;
        }
    public static interface BufferOutput extends DataOutput
        {
        }
    }
