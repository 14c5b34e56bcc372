/*
 * Adds a client authentication type to the server listener contract; credential parsing accepts
 * only "basic".
 */
package com.zallador.is.websocket.server;

import com.wm.app.b2b.server.ServerListenerIf;

public interface WebSocketListenerIf extends ServerListenerIf {

	String AUTH_BASIC = "basic";

	/**
	 * @return authType
	 */
	String getClientAuth();

	/**
	 * @param authType
	 */
	void setClientAuth(String authType);

}
