/*
 * Builds a Federation from Properties for a named local participant, then checks participant
 * lookup by name and id, the list of destinations, each participant's settings, and the address
 * providers built from those settings. Every test takes its configuration from settings. Ids
 * follow each participant's position in the comma list: B is second and has id 1, and with three
 * participants id 3 finds nothing.
 */
package com.tangosol.internal.federation;

import com.tangosol.internal.federation.participant.Participant;
import com.tangosol.internal.federation.participant.StateChangeCommand;

import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

public class FederationTest
    {
    /**
     * Settings of three participants A, B, C and two topologies: "All" (everyone sends) and "Hub"
     * (A sends, B repeats, C receives).
     */
    public static Properties settings()
        {
        Properties props = new Properties();
        // The space after the first comma is trimmed, since "B" is later found by its bare name.
        props.setProperty("federation.participants", "A, B,C");
        props.setProperty("federation.participant.B.address", "127.0.0.1:7601,127.0.0.1:7602");
        // "pause" becomes Action.PAUSE; a participant with no initial-action, such as A, gets
        // START.
        props.setProperty("federation.participant.B.initial-action", "pause");
        props.setProperty("federation.participant.C.type", "INTERCEPTOR");
        // With direct-connect set to false, C is reached through its nameservice address instead
        // of a direct address.
        props.setProperty("federation.participant.C.direct-connect", "false");
        props.setProperty("federation.participant.C.nameservice-address", "127.0.0.1:7700");
        props.setProperty("federation.topologies", "All,Hub");
        props.setProperty("federation.topology.Hub.groups", "G");
        props.setProperty("federation.topology.Hub.group.G.senders", "A");
        props.setProperty("federation.topology.Hub.group.G.receivers", "C");
        props.setProperty("federation.topology.Hub.group.G.repeaters", "B");
        return props;
        }

    @Test
    void participants()
        {
        Federation federation = new Federation("B", settings());
        Participant b = federation.getLocalParticipant();

        assertEquals("B", b.getName());
        assertEquals(1, b.getId());
        assertSame(b, federation.findParticipant(1));
        assertSame(b, federation.findParticipant("B"));
        assertNull(federation.findParticipant("D"));
        assertNull(federation.findParticipant(3));
        // Destinations are every participant except the local one, in listed order.
        assertEquals(List.of("A", "C"), federation.getDestinations().stream()
                .map(Participant::getName).collect(Collectors.toList()));

        assertEquals(StateChangeCommand.Action.PAUSE, b.getInitialAction());
        assertEquals(StateChangeCommand.Action.START, federation.findParticipant("A").getInitialAction());
        assertEquals(Participant.Type.INTERCEPTOR, federation.findParticipant("C").getType());
        // A local name that is missing from the participants list is refused when the Federation
        // is built.
        assertThrows(IllegalArgumentException.class, () -> new Federation("D", settings()));
        }

    @Test
    void addresses()
        {
        Federation federation = new Federation("A", settings());
        // B's two addresses become a provider that gives them out in listed order and then null
        // once they run out.
        var provider = federation.findParticipant("B").getAddressProviderBuilder(null).realize(null, null, null);

        assertEquals(new InetSocketAddress("127.0.0.1", 7601), provider.getNextAddress());
        assertEquals(new InetSocketAddress("127.0.0.1", 7602), provider.getNextAddress());
        assertNull(provider.getNextAddress());

        Participant c = federation.findParticipant("C");
        assertFalse(c.isDirectConnect(null));
        assertEquals(new InetSocketAddress("127.0.0.1", 7700),
                     c.getAddressProviderBuilder(null).realize(null, null, null).getNextAddress());
        // A has neither an address nor a nameservice address, so it has no address provider
        // builder.
        assertNull(federation.findParticipant("A").getAddressProviderBuilder(null));
        }
    }
