// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class MemberEvent
    {
    public Service getService()
        {
        return null;
        }
    public boolean isLocal()
        {
        return false;
        }
    public Member getMember()
        {
        return null;
        }
    }
