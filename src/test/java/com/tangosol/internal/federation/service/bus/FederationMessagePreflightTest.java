/*
 * Checks the static preflight rules of the federation bus. They cover which message type ids an
 * unregistered endpoint may send, which ids a registered endpoint may send, and the reason string
 * for each kind of rejection.
 */
package com.tangosol.internal.federation.service.bus;

import org.junit.jupiter.api.Test;

import static com.tangosol.internal.federation.service.bus.FederationMessagePreflight.*;
import static org.junit.jupiter.api.Assertions.*;

class FederationMessagePreflightTest
    {
    @Test
    void allowRules()
        {
        // only a ConnectRequest is accepted before the sender is registered
        assertTrue(isAllowedFromUnknownEndpoint(430));
        assertFalse(isAllowedFromUnknownEndpoint(435));

        // Ids accepted once the endpoint is registered; the neighbouring ids and the non-positive
        // ids below are refused.
        for (int nType : new int[] {430, 432, 433, 435})
            {
            assertTrue(isAllowedFromRegisteredEndpoint(nType));
            }
        for (int nType : new int[] {-1, 0, 406, 431, 434, 436})
            {
            assertFalse(isAllowedFromRegisteredEndpoint(nType));
            }

        // The reason depends on both the type id and the flag: 435 gives a pre-connect reason with
        // false.
        assertEquals("federation-non-user-top-level", rejectionReason(-31, true));
        assertEquals("federation-non-message-top-level", rejectionReason(406, true));
        assertEquals("federation-preconnect-message", rejectionReason(435, false));
        }
    }
