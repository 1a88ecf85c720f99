// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util.fsm;

import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public interface Instruction
    {
    public static final Instruction NOTHING = null;
    public static class TransitionTo<S extends Enum<S>> implements Instruction, Event<S>
        {
        public TransitionTo(S state)
            {
            }
        }
    }
