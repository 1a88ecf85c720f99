package com.tangosol.internal.federation.participant;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class StateChangeCommand
    {
    public StateChangeCommand(StateChangeCommand.Action action)
        {
        }
    public StateChangeCommand setReason(String sReason)
        {
        return null;
        }
    public StateChangeCommand.Action getAction()
        {
        return null;
        }
    public String getReason()
        {
        return null;
        }
    public boolean equals(Object o)
        {
        return false;
        }
    public static enum Action
        {
        START, STOP, PAUSE, FAIL;
        }
    }
