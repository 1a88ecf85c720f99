// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.coherence.config.builder;

import com.tangosol.config.expression.Expression;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class UnitCalculatorBuilder
    {
    public UnitCalculatorBuilder()
        {
        }
    public void setUnitCalculatorType(Expression<String> expr)
        {
        }
    }
