package com.tangosol.internal.federation.participant;

import com.tangosol.coherence.config.builder.ParameterizedBuilder;
import com.tangosol.net.SocketAddressProvider;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * The configuration of one federation participant, read from the federation
 * settings under "federation.participant.&lt;name&gt;." (see
 * {@link com.tangosol.internal.federation.Federation}).
 */
public class Participant
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Create a Participant from the federation settings.
     *
     * @param nId    the participant id (its index among the participants)
     * @param sName  the participant name
     * @param props  the federation settings
     */
    public Participant(int nId, String sName, Properties props)
        {
        f_nId             = nId;
        f_sName           = sName;
        f_sPrefix         = "federation.participant." + sName + '.';
        f_props           = props;
        f_type            = Type.valueOf(get("type", "CLUSTER").toUpperCase());
        f_action          = StateChangeCommand.Action.valueOf(get("initial-action", "START").toUpperCase());
        f_cConnectMillis  = getLong("connect-timeout", 30000L);
        m_cRetryMillis    = getLong("connect-retry-timeout", 0L);
        f_cSendMillis     = getLong("send-timeout", 30000L);
        f_cIntervalMillis = getLong("send-interval", 0L);
        f_cbBandwidth     = getLong("max-bandwidth", -1L);
        f_cBatch          = (int) getLong("batch-entry-count", 128L);
        f_sGeoIp          = get("geo-ip", null);
        f_fDirect         = Boolean.parseBoolean(get("direct-connect", "true"));
        f_fSendOld        = Boolean.parseBoolean(get("send-old-value", "false"));
        }

    // ----- accessors ------------------------------------------------------

    /**
     * @return the participant name
     */
    public String getName()
        {
        return f_sName;
        }

    /**
     * @return the participant id: its bit in participant sets
     */
    public int getId()
        {
        return f_nId;
        }

    /**
     * @return the participant type
     */
    public Participant.Type getType()
        {
        return f_type;
        }

    /**
     * @return the action applied to this destination when the service starts
     */
    public StateChangeCommand.Action getInitialAction()
        {
        return f_action;
        }

    /**
     * @return the connect timeout in milliseconds
     */
    public long getConnectTimeoutMillis()
        {
        return f_cConnectMillis;
        }

    /**
     * @return the connect retry timeout in milliseconds (0 or less: retry forever)
     */
    public long getConnectRetryTimeoutMillis()
        {
        return m_cRetryMillis;
        }

    /**
     * Set the connect retry timeout.
     *
     * @param cMillis  the timeout in milliseconds
     */
    public void setConnectRetryTimeoutMillis(long cMillis)
        {
        m_cRetryMillis = cMillis;
        }

    /**
     * @return the send timeout in milliseconds
     */
    public long getSendTimeoutMillis()
        {
        return f_cSendMillis;
        }

    /**
     * @return the interval between batches in milliseconds
     */
    public long getSendIntervalMillis()
        {
        return f_cIntervalMillis;
        }

    /**
     * @return the bandwidth cap in bytes per second (zero or negative: none)
     */
    public long getMaxBandwidth()
        {
        return f_cbBandwidth;
        }

    /**
     * @return the maximum number of entries in a batch
     */
    public int getBatchEntryCount()
        {
        return f_cBatch;
        }

    /**
     * @return whether old values are sent
     */
    public boolean isSendOldValue()
        {
        return f_fSendOld;
        }

    /**
     * @return the geo-ip metadata, or null
     */
    public String getGeoIp()
        {
        return f_sGeoIp;
        }

    /**
     * @return the participant's event interceptors: the class names of its
     *         "interceptors" setting, which the InterceptorManager instantiates
     */
    public List<?> getEventInterceptorBuilders()
        {
        return split(get("interceptors", ""));
        }

    /**
     * @param sDestination  the destination (unused: one setting per participant)
     *
     * @return true to connect to the participant's addresses, false to ask its
     *         name service for them
     */
    public boolean isDirectConnect(String sDestination)
        {
        return f_fDirect;
        }

    /**
     * @param sDestination  the destination (unused: one setting per participant)
     *
     * @return a builder of a provider of the participant's bus addresses (direct
     *         connect) or of its name service addresses; null if none is set
     */
    public ParameterizedBuilder<SocketAddressProvider> getAddressProviderBuilder(String sDestination)
        {
        String sAddrs = f_fDirect ? null : get("nameservice-address", null);
        List<InetSocketAddress> list = new ArrayList<>();
        for (String sAddr : split(sAddrs == null ? get("address", "") : sAddrs))
            {
            int of = sAddr.lastIndexOf(':');
            list.add(new InetSocketAddress(sAddr.substring(0, of), Integer.parseInt(sAddr.substring(of + 1))));
            }
        return list.isEmpty() ? null : (resolver, loader, listParams) -> new SocketAddressProvider()
            {
            @Override
            public SocketAddress getNextAddress()
                {
                return f_iter.hasNext() ? f_iter.next() : null;
                }

            private final Iterator<InetSocketAddress> f_iter = list.iterator();
            };
        }

    // ----- helpers --------------------------------------------------------

    /**
     * Split a comma separated setting.
     *
     * @param s  the setting
     *
     * @return the trimmed, non-empty parts
     */
    public static List<String> split(String s)
        {
        List<String> list = new ArrayList<>();
        for (String sPart : s.split(","))
            {
            if (!sPart.isBlank())
                {
                list.add(sPart.trim());
                }
            }
        return list;
        }

    private String get(String sKey, String sDefault)
        {
        String s = f_props.getProperty(f_sPrefix + sKey);
        return s == null || s.isBlank() ? sDefault : s.trim();
        }

    private long getLong(String sKey, long lDefault)
        {
        return Long.parseLong(get(sKey, String.valueOf(lDefault)));
        }

    // ----- Object methods -------------------------------------------------

    @Override
    public String toString()
        {
        return "Participant{Name=" + f_sName + ", Id=" + f_nId + ", Type=" + f_type + '}';
        }

    // ----- inner enum: Type -----------------------------------------------

    /**
     * The kind of participant: a remote cluster or local event interceptors.
     */
    public static enum Type
        {
        CLUSTER, INTERCEPTOR;
        }

    // ----- data members ---------------------------------------------------

    private final int        f_nId;
    private final String     f_sName;
    private final String     f_sPrefix;
    private final Properties f_props;
    private final Type       f_type;
    private final StateChangeCommand.Action f_action;
    private final long       f_cConnectMillis;
    private final long       f_cSendMillis;
    private final long       f_cIntervalMillis;
    private final long       f_cbBandwidth;
    private final int        f_cBatch;
    private final String     f_sGeoIp;
    private final boolean    f_fDirect;
    private final boolean    f_fSendOld;

    private volatile long    m_cRetryMillis;
    }
