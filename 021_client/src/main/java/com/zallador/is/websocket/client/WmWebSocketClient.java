/*
 * Declares a client that opens a WebSocket session to a URI for an endpoint, optionally with a
 * prepared upgrade request, under a settable connect timeout.
 */
package com.zallador.is.websocket.client;

import com.zallador.is.websocket.api.WmWebSocketEndpoint;
import com.zallador.is.websocket.api.WmWebSocketSession;

public interface WmWebSocketClient
{
    public WmWebSocketSession connect(String uri, WmWebSocketEndpoint websocketEndpoint) throws Exception;

    public WmWebSocketSession connect(String uri, WmWebSocketEndpoint websocketEndpoint, WmClientUpgradeRequest upgradeRequest)
            throws Exception;
    
    public void setTimeout(int timeout);
}
