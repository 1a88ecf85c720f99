// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.scheme;

import com.tangosol.coherence.config.builder.EvictionPolicyBuilder;
import com.tangosol.coherence.config.unit.Units;
import com.tangosol.config.expression.Expression;
import com.tangosol.config.expression.ParameterResolver;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public abstract class AbstractJournalScheme implements CachingScheme
    {
    public EvictionPolicyBuilder getEvictionPolicyBuilder()
        {
        return null;
        }
    public void setEvictionPolicyBuilder(EvictionPolicyBuilder bldr)
        {
        }
    public Units getHighUnits(ParameterResolver resolver)
        {
        return null;
        }
    public void setHighUnits(Expression<Units> expr)
        {
        }
    }
