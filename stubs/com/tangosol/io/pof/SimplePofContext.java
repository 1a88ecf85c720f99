// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.io.pof;

import com.tangosol.io.ReadBuffer;
import com.tangosol.io.Serializer;
import com.tangosol.io.WriteBuffer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A POF context of explicitly registered user types. A serialized value begins with its packed
 * type id (a user type's registered id, or a negative id for a built-in type).
 */
public class SimplePofContext
        implements Serializer
    {
    // ----- registration ---------------------------------------------------

    /**
     * Register clz as user type nTypeId, written and read by serializer.
     *
     * @param nTypeId     the type id
     * @param clz         the class
     * @param serializer  the serializer of the class
     */
    public void registerUserType(int nTypeId, Class clz, PofSerializer serializer)
        {
        m_mapTypeId.put(clz, nTypeId);
        f_mapClass.put(nTypeId, clz);
        f_mapSerializer.put(nTypeId, serializer);
        }

    /**
     * @return the type id registered for clz
     *
     * @throws IllegalArgumentException if clz is not registered
     */
    public int getUserTypeIdentifier(Class clz)
        {
        Integer ITypeId = (Integer) m_mapTypeId.get(clz);
        if (ITypeId == null)
            {
            throw new IllegalArgumentException("unknown user type: " + clz);
            }
        return ITypeId;
        }

    /**
     * @return the type id registered for the class named sClass
     *
     * @throws IllegalArgumentException if no such class is registered
     */
    public int getUserTypeIdentifier(String sClass)
        {
        Class clz = findClass(sClass);
        if (clz == null)
            {
            throw new IllegalArgumentException("unknown user type: " + sClass);
            }
        return getUserTypeIdentifier(clz);
        }

    /**
     * @return true if clz is registered
     */
    public boolean isUserType(Class clz)
        {
        return m_mapTypeId.containsKey(clz);
        }

    /**
     * @return true if a class named sClass is registered
     */
    public boolean isUserType(String sClass)
        {
        return findClass(sClass) != null;
        }

    /**
     * @return the class registered as nTypeId, or null
     */
    public Class getClass(int nTypeId)
        {
        return f_mapClass.get(nTypeId);
        }

    /**
     * @return the serializer registered for nTypeId, or null
     */
    public PofSerializer getPofSerializer(int nTypeId)
        {
        return f_mapSerializer.get(nTypeId);
        }

    // ----- Serializer interface -------------------------------------------

    @Override
    public void serialize(WriteBuffer.BufferOutput out, Object o) throws IOException
        {
        PofBufferWriter.writeValue(this, out, o);
        }

    @Override
    public Object deserialize(ReadBuffer.BufferInput in) throws IOException
        {
        return PofBufferReader.readValue(this, in);
        }

    // ----- internal -------------------------------------------------------

    /**
     * @return the registered class named sClass, or null
     */
    private Class findClass(String sClass)
        {
        for (Object clz : m_mapTypeId.keySet())
            {
            if (((Class) clz).getName().equals(sClass))
                {
                return (Class) clz;
                }
            }
        return null;
        }

    // ----- data members ---------------------------------------------------

    /**
     * The registered classes to their type ids (Class to Integer).
     */
    protected Map m_mapTypeId = new HashMap();

    /**
     * The type ids to their classes.
     */
    private final Map<Integer, Class> f_mapClass = new HashMap<>();

    /**
     * The type ids to their serializers.
     */
    private final Map<Integer, PofSerializer> f_mapSerializer = new HashMap<>();
    }
