package com.tangosol.coherence.config.builder;

import com.tangosol.coherence.config.ParameterList;
import com.tangosol.config.expression.ParameterResolver;
import com.tangosol.net.federation.FederatedServiceLoadBalancer;
import com.tangosol.run.xml.XmlElement;
import java.util.*;
import java.util.function.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class FederatedServiceLoadBalancerBuilder implements ParameterizedBuilder<FederatedServiceLoadBalancer>
    {
    public FederatedServiceLoadBalancerBuilder(ParameterizedBuilder<FederatedServiceLoadBalancer> bldrCustom, XmlElement xmlConfig)
        {
        }
    public FederatedServiceLoadBalancer realize(ParameterResolver resolver, ClassLoader loader, ParameterList listParameters)
        {
        return null;
        }
    }
