package com.tangosol.internal.federation.protocol;

import com.tangosol.net.messaging.Response;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class FederationResponse extends AbstractFederationMessage implements com.tangosol.net.messaging.Response
    {
    public void setRequestId(long nId)
        {
        }
    public void setFailure(boolean fFailure)
        {
        }
    public void setResult(Object oResult)
        {
        }
    }
