// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class WrapperBufferOutput extends DataOutputStream implements WriteBuffer.BufferOutput
    {
    public WrapperBufferOutput(DataOutput out)
        {
        super(null);
        }
    }
