// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class WrapperBufferInput extends DataInputStream implements ReadBuffer.BufferInput
    {
    public WrapperBufferInput(DataInput in)
        {
        super(null);
        }
    public int readPackedInt() throws IOException
        {
        return 0;
        }
    }
