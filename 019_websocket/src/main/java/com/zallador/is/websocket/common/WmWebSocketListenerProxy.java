/*
 * Adapts Jetty's WebSocketListener callbacks to a WmWebSocketListener. Every event is forwarded
 * with the stored WmWebSocketSession in place of Jetty's session. The session must be set before
 * any event arrives, and on connect the Jetty Session is attached to it.
 */
package com.zallador.is.websocket.common;

import com.zallador.is.websocket.api.WmWebSocketListener;
import com.zallador.is.websocket.api.WmWebSocketSession;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;

public class WmWebSocketListenerProxy implements WebSocketListener {

	WmWebSocketListener listener;
    WmWebSocketSession wmWebSocketSession;

    public WmWebSocketListenerProxy(WmWebSocketListener listener) {
        this.listener = listener;
    }

    public void setListener(WmWebSocketListener listener) {
        this.listener = listener;
    }
    
    /**
     * The session passed in must be a WmWebSocketSessionImpl, because onWebSocketConnect casts it
     * to that type.
     */
    public void setWmWebSession(WmWebSocketSession wmWebSession) {
        this.wmWebSocketSession = wmWebSession;
    }

    @Override
    public void onWebSocketBinary(byte[] payload, int offset, int len) {
        listener.onBinary(wmWebSocketSession, payload, offset, len);
    }

    @Override
    public void onWebSocketClose(int statusCode, String reason) {
        listener.onClose(wmWebSocketSession, statusCode, reason);
    }

    /**
     * Attaches Jetty's session to the wrapper before notifying the listener, so the listener's
     * onConnect sees a session that is already bound.
     */
    @Override
    public void onWebSocketConnect(Session sess) {
    	((WmWebSocketSessionImpl)wmWebSocketSession).setSession(sess);
        listener.onConnect(wmWebSocketSession);
    }

    @Override
    public void onWebSocketError(Throwable cause) {
    	listener.onError(wmWebSocketSession, cause);
    }

    @Override
    public void onWebSocketText(String message) {
    	listener.onText(wmWebSocketSession, message);
    }

}
