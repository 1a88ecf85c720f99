// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.collections;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class PredicateIterator<T> implements Iterator<T>
    {
    public PredicateIterator(Iterator<T> iter, Predicate<? super T> predicate)
        {
        }
    public boolean hasNext()
        {
        return false;
        }
    public T next()
        {
        return null;
        }
    }
