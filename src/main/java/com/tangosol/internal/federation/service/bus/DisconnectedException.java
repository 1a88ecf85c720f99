package com.tangosol.internal.federation.service.bus;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class DisconnectedException extends RuntimeException
    {
    public DisconnectedException(String sMessage)
        {
        }
    }
