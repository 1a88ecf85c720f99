// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.filter;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class AlwaysFilter implements EntryFilter
    {
    public static final AlwaysFilter INSTANCE = null;
    }
