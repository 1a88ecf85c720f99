// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.management;

import com.tangosol.net.management.annotation.Description;

import java.lang.reflect.Method;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationBroadcasterSupport;
import javax.management.StandardEmitterMBean;

/**
 * A notification-emitting standard MBean whose descriptions come from the {@link Description}
 * annotations of its MBean interface.
 */
public class AnnotatedStandardEmitterMBean
        extends StandardEmitterMBean
    {
    /**
     * Create the MBean.
     *
     * @param oImpl     the implementation
     * @param clzMBean  the MBean interface it implements
     */
    public <T> AnnotatedStandardEmitterMBean(T oImpl, Class<T> clzMBean)
            throws NotCompliantMBeanException
        {
        super(oImpl, clzMBean, new NotificationBroadcasterSupport());
        }

    // ----- StandardMBean methods ------------------------------------------

    @Override
    protected String getDescription(MBeanInfo info)
        {
        Description descr = getMBeanInterface().getAnnotation(Description.class);

        return descr == null ? super.getDescription(info) : descr.value();
        }

    @Override
    protected String getDescription(MBeanAttributeInfo info)
        {
        String sName = info.getName();

        for (Method method : getMBeanInterface().getMethods())
            {
            String sMethod = method.getName();
            if ((sMethod.equals("get" + sName) || sMethod.equals("is" + sName) || sMethod.equals("set" + sName))
                    && method.isAnnotationPresent(Description.class))
                {
                return method.getAnnotation(Description.class).value();
                }
            }
        return super.getDescription(info);
        }

    @Override
    protected String getDescription(MBeanOperationInfo info)
        {
        for (Method method : getMBeanInterface().getMethods())
            {
            if (method.getName().equals(info.getName())
                    && method.getParameterCount() == info.getSignature().length
                    && method.isAnnotationPresent(Description.class))
                {
                return method.getAnnotation(Description.class).value();
                }
            }
        return super.getDescription(info);
        }
    }
