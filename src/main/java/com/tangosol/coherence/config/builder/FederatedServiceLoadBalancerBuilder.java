package com.tangosol.coherence.config.builder;

import com.tangosol.coherence.config.ParameterList;
import com.tangosol.config.expression.ParameterResolver;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.federation.FederatedServiceLoadBalancer;
import com.tangosol.run.xml.XmlElement;

/**
 * Builds the load balancer of a federated scheme: an instance of the class named by
 * the cluster's "federation.load-balancer" setting, or none.
 */
public class FederatedServiceLoadBalancerBuilder
        implements ParameterizedBuilder<FederatedServiceLoadBalancer>
    {
    /**
     * Create a FederatedServiceLoadBalancerBuilder; the class comes from the settings, so the
     * arguments (null from the scheme) are not read.
     *
     * @param bldrCustom  a custom builder
     * @param xmlConfig   the configuration element
     */
    public FederatedServiceLoadBalancerBuilder(ParameterizedBuilder<FederatedServiceLoadBalancer> bldrCustom, XmlElement xmlConfig)
        {
        }

    /**
     * Realize the load balancer.
     *
     * @return the load balancer, or null when none is configured
     */
    @Override
    public FederatedServiceLoadBalancer realize(ParameterResolver resolver, ClassLoader loader, ParameterList listParameters)
        {
        String sClass = CacheFactory.getCluster().getFederationSettings().getProperty("federation.load-balancer");
        if (sClass == null || sClass.isBlank())
            {
            return null;
            }
        try
            {
            return (FederatedServiceLoadBalancer) Class.forName(sClass.trim(), true,
                    loader == null ? getClass().getClassLoader() : loader).getDeclaredConstructor().newInstance();
            }
        catch (ReflectiveOperationException e)
            {
            throw new IllegalStateException("Cannot instantiate load balancer " + sClass, e);
            }
        }
    }
