package com.zallador.client;

import com.wm.lang.ns.NSWebSocketEndpoint;

/**
 * The server's registry of WebSocket endpoint nodes: a server endpoint node is registered under
 * its URI, and the node that serves a request path is looked up by that path.
 */
public interface IWebSocketServerEndpointManager {

	void register(NSWebSocketEndpoint endpoint);

	void unregister(NSWebSocketEndpoint endpoint);

	/**
	 * @return the registered node whose URI template matches the request path, or null
	 */
	NSWebSocketEndpoint getNSWebSocketEndpoint(String requestPath);
}
