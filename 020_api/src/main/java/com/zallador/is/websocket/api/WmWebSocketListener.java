package com.zallador.is.websocket.api;

/**
 * Listener for events / messages from the remote endpoint.
 */
public interface WmWebSocketListener {

    /**
     * Called when a client (or server) WebSocket has been connected.
     *
     * @param session session instance.
     */
    void onConnect(WmWebSocketSession session);

    /**
     * Called when a text message has been received.
     *
     * @param session session instance.
     * @param message the message.
     */
    void onText(WmWebSocketSession session, String message);

    /**
     * Called when a binary message has been received.
     *
     * @param session session instance.
     * @param buf       the buffer containing the binary message.
     * @param offset    the offset in the buffer where the message starts.
     * @param length    the length of the message.
     */
    void onBinary(WmWebSocketSession session, byte buf[], int offset, int length);

    /**
     * Called when the WebSocket connection has been closed normally or due to some error.
     *
     * @param session    session instance.
     * @param statusCode the status code reason for the close.
     * @param reason     the optional human readable reason for the close.
     */
    void onClose(WmWebSocketSession session, int statusCode, String reason);

    /**
     * Called when the WebSocket got an internal error with client or server communication.
     *
     * @param session session instance.
     * @param cause cause of problem.
     */
    void onError(WmWebSocketSession session, Throwable cause);
}
