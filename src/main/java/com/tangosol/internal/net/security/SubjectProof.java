package com.tangosol.internal.net.security;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class SubjectProof
    {
    public static SubjectProof fromByteArray(byte[] abProof)
        {
        return null;
        }
    public SubjectProofPayload getPayload()
        {
        return null;
        }
    }
