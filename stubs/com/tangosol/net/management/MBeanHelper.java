// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.management;

import com.tangosol.net.CacheService;

import java.util.Map;

import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

/**
 * Registers the MBeans of caches.
 */
public class MBeanHelper
    {
    /**
     * Register an MBean showing the size of a cache's map, under
     * "type=Cache,service=&lt;service&gt;,name=&lt;cache&gt;,&lt;tier&gt;"; nothing is done without
     * a management registry.
     *
     * @param service     the cache service
     * @param sCacheName  the cache name
     * @param sTier       the tier, e.g. "tier=back"
     * @param map         the map
     */
    public static void registerCacheMBean(CacheService service, String sCacheName, String sTier, Map map)
        {
        Registry registry = service.getCluster().getManagement();

        if (registry != null)
            {
            String sName = "type=Cache,service=" + service.getInfo().getServiceName()
                           + ",name=" + sCacheName + ',' + sTier;
            try
                {
                registry.register(registry.ensureGlobalName(sName),
                                  new StandardMBean(new Cache(map), CacheMBean.class));
                }
            catch (NotCompliantMBeanException e)
                {
                throw new IllegalStateException(e);
                }
            }
        }

    // ----- inner interface: CacheMBean ------------------------------------

    /**
     * The attributes of a cache MBean.
     */
    public interface CacheMBean
        {
        /**
         * The number of entries.
         */
        int getSize();
        }

    // ----- inner class: Cache ---------------------------------------------

    /**
     * The cache MBean over a map.
     */
    public static class Cache
            implements CacheMBean
        {
        /**
         * Create the MBean over the map.
         */
        public Cache(Map map)
            {
            f_map = map;
            }

        @Override
        public int getSize()
            {
            return f_map.size();
            }

        private final Map f_map;
        }
    }
