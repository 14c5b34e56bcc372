/*
 * Holds one endpoint's callback object: the server factory stores only a creator and the client
 * factory stores only a listener. The field that was not set stays null, so getListener returns
 * null on a server endpoint and getCreator returns null on a client endpoint.
 */
package com.zallador.is.websocket.common;

import com.zallador.is.websocket.api.WmWebSocketCreator;
import com.zallador.is.websocket.api.WmWebSocketEndpoint;
import com.zallador.is.websocket.api.WmWebSocketListener;

@SuppressWarnings("javadoc")
public class WmWebSocketEndpointImpl implements WmWebSocketEndpoint {

    private WmWebSocketListener listener;
    private WmWebSocketCreator creator;

    public static WmWebSocketEndpoint createServerEndpoint(WmWebSocketCreator creator) {
        return new WmWebSocketEndpointImpl(creator);
    }
    
    public static WmWebSocketEndpoint createClientEndpoint(WmWebSocketListener listener) {
    	return new WmWebSocketEndpointImpl(listener);
    }
    
    private WmWebSocketEndpointImpl(WmWebSocketCreator creator) {
        this.creator = creator;
    }

    private WmWebSocketEndpointImpl(WmWebSocketListener listener) {
        this.listener = listener;
    }

    @Override
    public WmWebSocketListener getListener() {
        return listener;
    }
    
    @Override
    public WmWebSocketCreator getCreator() {
    	return creator;
    }
}
