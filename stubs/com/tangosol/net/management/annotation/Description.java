// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.management.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface Description
    {
    String value();
    }
