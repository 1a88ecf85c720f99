package com.tangosol.internal.net.security;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class SubjectProofVerification
    {
    public static SubjectProofVerification disabled()
        {
        return null;
        }
    public static SubjectProofVerification failed(SubjectProofVerification.Status status, String sDetail)
        {
        return null;
        }
    public boolean isValid()
        {
        return false;
        }
    public SubjectProofVerification.Status getStatus()
        {
        return null;
        }
    public String getDetail()
        {
        return null;
        }
    public static enum Status
        {
        MISSING, MALFORMED, NOT_YET_VALID, EXPIRED, PAYLOAD_MISMATCH, PRINCIPAL_MISMATCH, SENDER_MISMATCH;
        }
    }
