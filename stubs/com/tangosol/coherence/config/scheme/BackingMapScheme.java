// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.scheme;

import com.tangosol.config.expression.ParameterResolver;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class BackingMapScheme
    {
    public BackingMapScheme()
        {
        }
    public CachingScheme getInnerScheme()
        {
        return null;
        }
    public void setInnerScheme(CachingScheme scheme)
        {
        }
    public boolean isPartitioned(ParameterResolver resolver, boolean fDefault)
        {
        return false;
        }
    public boolean isFederateApplySynthetic(ParameterResolver resolver)
        {
        return false;
        }
    }
