// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.internal;

import java.io.ObjectInputFilter;

/**
 * The allow-list for RuntimeExceptions carried across a serialization bridge.
 */
public class BridgeObjectInputFilter
    {
    /**
     * @return true if clz may be the top class of a carried exception
     */
    public static boolean isRuntimeExceptionTypeSupported(Class<?> clz)
        {
        return RuntimeException.class.isAssignableFrom(clz);
        }

    /**
     * @return true if clz may appear as a cause or suppressed exception
     */
    public static boolean isRuntimeExceptionGraphTypeSupported(Class<?> clz)
        {
        return Throwable.class.isAssignableFrom(clz);
        }

    /**
     * @return true if an exception's stack trace or suppressed array may hold cLength elements
     */
    public static boolean isExceptionArrayLengthSupported(int cLength)
        {
        return cLength <= MAX_ARRAY_LENGTH;
        }

    /**
     * @return a filter that admits throwables and the JDK classes they are built from
     */
    public static ObjectInputFilter runtimeException()
        {
        return info ->
            {
            Class<?> clz = info.serialClass();
            while (clz != null && clz.isArray())
                {
                clz = clz.getComponentType();
                }
            if (info.arrayLength() > MAX_ARRAY_LENGTH)
                {
                return ObjectInputFilter.Status.REJECTED;
                }
            if (clz == null)
                {
                return ObjectInputFilter.Status.UNDECIDED;
                }
            return clz.isPrimitive() || Throwable.class.isAssignableFrom(clz)
                    || clz.getName().startsWith("java.")
                    ? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED;
            };
        }

    /**
     * The longest array admitted.
     */
    private static final int MAX_ARRAY_LENGTH = 4096;
    }
