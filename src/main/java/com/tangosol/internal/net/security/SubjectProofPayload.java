package com.tangosol.internal.net.security;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class SubjectProofPayload
    {
    public long getIssuedAtMillis()
        {
        return 0L;
        }
    public long getExpiresAtMillis()
        {
        return 0L;
        }
    public String scopeMismatch(SubjectProofPayload expected)
        {
        return null;
        }
    public boolean matchesPrincipals(SubjectProofPayload expected)
        {
        return false;
        }
    }
