// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.filter;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.Filter;
import com.tangosol.util.ValueExtractor;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public abstract class ExtractorFilter extends ExternalizableHelper implements Filter, ExternalizableLite, PortableObject
    {
    public ExtractorFilter()
        {
        }
    public ExtractorFilter(ValueExtractor extractor)
        {
        }
    public abstract boolean evaluateExtracted(Object oExtracted);
    public void readExternal(DataInput in) throws IOException
        {
        }
    public void writeExternal(DataOutput out) throws IOException
        {
        }
    public void readExternal(PofReader in) throws IOException
        {
        }
    public void writeExternal(PofWriter out) throws IOException
        {
        }
    }
