package com.tangosol.coherence.federation;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface ChangeRecord<K, V>
    {
    }
