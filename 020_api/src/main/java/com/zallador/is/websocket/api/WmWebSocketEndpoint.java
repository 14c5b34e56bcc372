package com.zallador.is.websocket.api;

/**
 * This provides way to have multiple factory-creator definitions for WebSocket endpoints.
 * Example invocation, as follows:
 * <pre>
 * container.setCreator(
 *   (session,sreq,sresp) -&gt; {
 *     return new LocalWmWebSocketListener(session, sreq, sresp);
 *   });
 * </pre>
 */
public interface WmWebSocketEndpoint {
    /**
     * @return WmWebSocketListener listener.
     */
    WmWebSocketListener getListener();

    /**
     * @return configured {@link WmWebSocketCreator}
     */
    WmWebSocketCreator getCreator();
}
