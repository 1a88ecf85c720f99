// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.extractor;

import com.tangosol.util.ValueExtractor;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class IdentityExtractor implements ValueExtractor
    {
    public static final IdentityExtractor INSTANCE = null;
    }
