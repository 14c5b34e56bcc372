package com.zallador.client;

/**
 * Hands the namespace the server's WebSocket endpoint manager. The WebSocket server installs its
 * manager here when it starts; until then getEndpointManager returns null.
 */
public class WebSocketServerEndpointManagerProxy {

	private static final WebSocketServerEndpointManagerProxy instance = new WebSocketServerEndpointManagerProxy();

	private volatile IWebSocketServerEndpointManager endpointManager;

	public static WebSocketServerEndpointManagerProxy getInstance() {
		return instance;
	}

	public IWebSocketServerEndpointManager getEndpointManager() {
		return endpointManager;
	}

	public void setEndpointManager(IWebSocketServerEndpointManager endpointManager) {
		this.endpointManager = endpointManager;
	}
}
