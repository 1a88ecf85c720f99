package com.tangosol.internal.net.security;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class ProofTimePolicy
    {
    public static ProofTimePolicy.Status validate(long lIssuedAtMillis, long lExpiresAtMillis, long lNowMillis)
        {
        return null;
        }
    public static enum Status
        {
        VALID, NOT_YET_VALID, EXPIRED, INVALID_VALIDITY_WINDOW;
        }
    }
