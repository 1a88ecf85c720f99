// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class SafeHashSet extends HashSet
    {
    public SafeHashSet()
        {
        }
    }
