/*
 * Websocket policy subtype whose factory method creates it with the server behaviour.
 */
package com.zallador.is.websocket.common;

import org.eclipse.jetty.websocket.api.WebSocketBehavior;
import org.eclipse.jetty.websocket.api.WebSocketPolicy;

@SuppressWarnings("javadoc")
public class WmWebSocketPolicy extends WebSocketPolicy {
    public WmWebSocketPolicy(WebSocketBehavior behavior) {
        super(behavior);
    }

    public static WmWebSocketPolicy newServerPolicy() {
        return new WmWebSocketPolicy(WebSocketBehavior.SERVER);
    }
}
