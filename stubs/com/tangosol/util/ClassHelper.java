// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;

import java.util.Map;

/**
 * Reflection helpers.
 */
public class ClassHelper
    {
    /**
     * Construct an instance of clz with the constructor that takes aoParam.
     *
     * @param clz      the class
     * @param aoParam  the arguments, or null for none
     *
     * @return the new instance
     */
    public static Object newInstance(Class clz, Object[] aoParam)
            throws ReflectiveOperationException
        {
        Object[] ao = aoParam == null ? new Object[0] : aoParam;
        for (Constructor ctor : clz.getConstructors())
            {
            if (isApplicable(ctor, ao))
                {
                return ctor.newInstance(ao);
                }
            }
        throw new NoSuchMethodException(clz.getName() + ".<init> for " + ao.length + " argument(s)");
        }

    /**
     * Call the public method sMethod of o with aoParam.
     *
     * @param o        the target
     * @param sMethod  the method name
     * @param aoParam  the arguments, or null for none
     *
     * @return the method's result
     */
    public static Object invoke(Object o, String sMethod, Object[] aoParam)
            throws ReflectiveOperationException
        {
        Object[] ao = aoParam == null ? new Object[0] : aoParam;
        for (Method method : o.getClass().getMethods())
            {
            if (method.getName().equals(sMethod) && isApplicable(method, ao))
                {
                return method.invoke(o, ao);
                }
            }
        throw new NoSuchMethodException(o.getClass().getName() + "." + sMethod);
        }

    /**
     * @return true if ao can be passed to exec
     */
    private static boolean isApplicable(Executable exec, Object[] ao)
        {
        Class[] aclz = exec.getParameterTypes();
        if (aclz.length != ao.length)
            {
            return false;
            }
        for (int i = 0; i < ao.length; i++)
            {
            Class clz = aclz[i].isPrimitive() ? BOXES.get(aclz[i]) : aclz[i];
            if (ao[i] == null ? aclz[i].isPrimitive() : !clz.isInstance(ao[i]))
                {
                return false;
                }
            }
        return true;
        }

    /**
     * Primitive classes to their wrappers.
     */
    private static final Map<Class, Class> BOXES = Map.of(
            boolean.class, Boolean.class, byte.class, Byte.class, char.class, Character.class,
            short.class, Short.class, int.class, Integer.class, long.class, Long.class,
            float.class, Float.class, double.class, Double.class);
    }
