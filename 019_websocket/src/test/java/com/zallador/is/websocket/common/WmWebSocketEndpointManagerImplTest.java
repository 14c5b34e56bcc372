/*
 * Checks the factory's endpoint manager. A registered URI template matches concrete paths, and
 * malformed URIs are rejected. Unregistering the template removes the match.
 */
package com.zallador.is.websocket.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.is.websocket.api.WmWebSocketEndpoint;
import com.zallador.is.websocket.api.WmWebSocketEndpointManager;
import com.wm.lang.ns.NSWebSocketEndpoint.Behaviour;

import org.junit.jupiter.api.Test;

class WmWebSocketEndpointManagerImplTest {

	@Test
	void registersTemplatesOnceAndRefusesBadOrCoveredPaths() {
		WmWebSocketEndpointManager mgr = WmWebSocketFactory.getWebSocketEndPointManager();
		WmWebSocketEndpoint ep = WmWebSocketFactory.getWebSocketServerEndpoint((session, req, resp) -> null);
		mgr.registerServerEndPoint("/rules/{room}/x", ep);
		assertSame(ep, mgr.getServerEndPoint("/rules/lobby/x"));
		// A concrete path that the registered template already matches cannot be registered again.
		assertThrows(IllegalArgumentException.class, () -> mgr.registerServerEndPoint("/rules/lobby/x", ep));
		// A blank URI, a query, a repeated variable and two adjacent variables are each invalid
		// for server behaviour.
		for (String bad : new String[] { " ", "/a?b", "/r/{id}/{id}", "/r/{a}{b}" })
			assertFalse(mgr.isValidURI(bad, Behaviour.Server), bad);
		// An empty variable name is refused at registration.
		assertThrows(IllegalArgumentException.class, () -> mgr.registerServerEndPoint("/r/{}", ep));
		mgr.unregisterServerEndPoint("/rules/{room}/x");
		assertNull(mgr.getServerEndPoint("/rules/lobby/x"));
	}
}
