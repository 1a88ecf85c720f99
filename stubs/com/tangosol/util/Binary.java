// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import com.tangosol.io.ReadBuffer;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class Binary
    {
    public static Binary join(Binary[] abin)
        {
        return null;
        }
    public Binary[] split(int cbMax)
        {
        return null;
        }
    public ReadBuffer.BufferInput getBufferInput()
        {
        return null;
        }
    }
