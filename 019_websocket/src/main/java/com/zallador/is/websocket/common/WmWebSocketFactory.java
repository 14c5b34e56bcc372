/*
 * Static entry points that build the websocket adapters and endpoints. Every method returns a new
 * object except getWebSocketEndPointManager, which returns the shared registry singleton. Upgrade
 * requests and responses from Jetty's servlet layer are wrapped into the package's own request and
 * response types.
 */
package com.zallador.is.websocket.common;

import com.zallador.is.websocket.api.WmWebSocketCreator;
import com.zallador.is.websocket.api.WmWebSocketEndpoint;
import com.zallador.is.websocket.api.WmWebSocketEndpointManager;
import com.zallador.is.websocket.api.WmWebSocketListener;
import com.zallador.is.websocket.api.WmWebSocketSession;
import com.zallador.is.websocket.api.WmWebSocketUpgradeRequest;
import com.zallador.is.websocket.api.WmWebSocketUpgradeResponse;

import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;

public class WmWebSocketFactory {
    /**
     * The returned proxy has no session yet; setWmWebSession must be called before Jetty delivers
     * the connect event.
     */
    public static WmWebSocketListenerProxy getWebSocket(WmWebSocketListener listener) {
        return new WmWebSocketListenerProxy(listener);
    }

    public static WmWebSocketSession createSession() {
        return new WmWebSocketSessionImpl();
    }

    public static WmWebSocketEndpointManager getWebSocketEndPointManager() {
        return WmWebSocketEndpointManagerImpl.getInstance();
    }

    public static WmWebSocketEndpoint getWebSocketServerEndpoint(WmWebSocketCreator creator) {
    	return WmWebSocketEndpointImpl.createServerEndpoint(creator);
    }
    
    public static WmWebSocketEndpoint getWebSocketClientEndpoint(WmWebSocketListener listener) {
    	return WmWebSocketEndpointImpl.createClientEndpoint(listener);
    }
    
    public static WmWebSocketUpgradeRequest getWebSocketUpgradeRequest(ServletUpgradeRequest request) {
    	return new WmWebSocketUpgradeRequestImpl(request);
    }

    public static WmWebSocketUpgradeResponse getWebSocketUpgradeResponse(ServletUpgradeResponse response) {
    	return new WmWebSocketUpgradeResponseImpl(response);
    }

}
