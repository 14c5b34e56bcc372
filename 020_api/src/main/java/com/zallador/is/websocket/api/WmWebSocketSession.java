package com.zallador.is.websocket.api;

import com.wm.data.IData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import org.eclipse.jetty.websocket.api.CloseStatus;
import org.eclipse.jetty.websocket.api.Session;

/**
 * A session object that represents an active WebSocket.
 * <p>
 * With this interface, you are able to reply to the currently opened session.
 */
public interface WmWebSocketSession {
    /**
     * @return the unique ID for the websocket session.
     */
    String getSessionId();

    /**
     * Get an attribute value for key.
     *
     * @param key attribute key
     * @return Attribute value (or null)
     */
    Object get(String key);

    /**
     * Put an attribute for key.
     *
     * @param key   key.
     * @param value value.
     */
    void put(String key, Object value);

    /**
     * Send text over the WebSocket connection.
     *
     * @param message message to be sent
     * @throws IOException IOException
     */
    void sendString(String message) throws IOException;

    /**
     * Send binary information over the WebSocket connection.
     *
     * @param data data to be sent.
     * @throws IOException IOException
     */
    void sendBytes(ByteBuffer data) throws IOException;

    /**
     * Asynchronously send a text or binary message.
     *
     * @param future - A Future`FutureCallback` combination to track progress of the send.
     * @throws IOException IOException
     */
    void sendByFuture(Object future) throws IOException;

    /**
     * Initiate a close handshake with a normal status of {@code 1000 - NORMAL}.
     *
     * @throws IOException IOException
     */
    void close() throws IOException;

    /**
     * Initiate a close handshake with a provided status.
     *
     * @param status the close status.
     * @throws IOException IOException
     */
    void close(CloseStatus status) throws IOException;

    /**
     * Initiate a close handshake with parameters for status and optional reason.
     *
     * @param statusCode the status code.
     * @param reason     the (optional) reason (null is equivalent to empty string)
     * @throws IOException IOException
     */
    void close(int statusCode, String reason) throws IOException;

    /**
     * Blunt disconnection of the active network connection.
     *
     * @throws IOException IOException
     */
    void disconnect() throws IOException;

    /**
     * Get the local network interface address for the connection.
     *
     * @return address of local network interface address for the connection.
     */
    InetSocketAddress getLocalAddress();

    /**
     * Get the remote network address for the connection
     *
     * @return remote client address for the connection.
     */
    InetSocketAddress getRemoteAddress();

    /**
     * Get the protocol version of the WebSocket session.
     *
     * @return WebSocket protocol version (ie "13")
     */
    String getProtocolVersion();

    /**
     * Get the Idle Timeout policy for this connection
     *
     * @return the idle timeout for the connection.
     */
    long getIdleTimeout();

    /**
     * Return true if and only if underlying socket is using TLS / SSL (wss)
     *
     * @return if and only if underlying socket is using TLS / SSL (wss)
     */
    boolean isSecure();

    /**
     * Suspend reading from the partner
     */
    void suspend();

    /**
     * True if reading is suspended.
     *
     * @return true if suspended.
     */
    boolean isSuspend();

    /**
     * Resume reading from the partner
     */
    void resume();

    /**
     * Convert the conversation into IData.
     */
    IData getAsData();

    /**
     * Convert the conversation request into IData.
     */
    IData getRequestAsData();

    /**
     * Convert the conversation Cookies into IData.
     */
    IData getCookiesAsData();

    /**
     * Convert the conversation Headers into IData.
     */
    IData getHeadersAsData();

    /**
     * Convert the conversation Query Params into IData.
     */
    IData getQueryParametersAsData();

    /**
     * Convert the named conversation Query Param into IData.
     */
    IData getQueryParameterAsData(String name);

    /**
     * Convert the conversation Path Params into IData.
     */
    IData getPathParametersAsData();

    /**
     * Convert the named conversation Path Param into IData.
     */
    IData getPathParameterAsData(String pathParamName);

    /**
     * Convert the conversation SubProtocols into IData.
     */
    IData getSubProtocolsAsData();

    /**
     * Convert the conversation Extensions into IData.
     */
    IData getExtensionsAsData();

    /**
     * Return true if and only if the socket is open
     *
     * @return if and only if the socket is open
     */
    boolean isOpen();

    /**
     * Return the WebSocket local remote user.
     *
     * @return the local remote user
     */
    String getUser();

    /**
     * @return Returns the webSocket session object.
     */
    Session getSession();

    /**
     * @return Returns the webSocket rawPath spec.
     */
    String getRawPathSpec();

    /**
     * If path param are available, then it will be not null.
     *
     * @param rawPathSpec set the raw path spec.
     */
    void setRawPathSpec(String rawPathSpec);

}
