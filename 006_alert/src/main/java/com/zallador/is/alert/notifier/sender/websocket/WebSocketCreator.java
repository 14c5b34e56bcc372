/*
 * Hands one shared listener to every WebSocket upgrade, so all connections on an endpoint feed a
 * single session collection.
 */
package com.zallador.is.alert.notifier.sender.websocket;

import com.zallador.is.websocket.api.WmWebSocketCreator;
import com.zallador.is.websocket.api.WmWebSocketListener;
import com.zallador.is.websocket.api.WmWebSocketSession;
import com.zallador.is.websocket.api.WmWebSocketUpgradeRequest;
import com.zallador.is.websocket.api.WmWebSocketUpgradeResponse;

public class WebSocketCreator implements WmWebSocketCreator {
    private final WebSocketListener webSocketListener;

    public WebSocketCreator(WebSocketListener webSocketListener) {
        this.webSocketListener = webSocketListener;
    }

    @Override
    public WmWebSocketListener create(WmWebSocketSession session, WmWebSocketUpgradeRequest req, WmWebSocketUpgradeResponse resp) {
        // The session, request and response are ignored, so no per-connection listener is built.
        return webSocketListener;
    }
}
