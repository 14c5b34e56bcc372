package com.zallador.is.websocket.api;

/**
 * Interface for Upgrade Response interaction between there WebSocket Client / WebSocket Environment / WebSocket Container and the implementing {@link WmWebSocketCreator}
 */
public interface WmWebSocketUpgradeResponse{

    /**
     * Set the (optional) chosen sub-protocol to use (if requested by the client)
     *
     * @param protocol the sub-protocol to use.  (which must have been in the set of available choices in the request)
     */
    void setAcceptedSubProtocol(String protocol);


    /**
     * Add HTTP (response headers for the upgrade)
     *
     * @param name  the name of the header (example: "Cookie")
     * @param value the value of the header (example: "flavor=chocolate_chip/crumbly=true")
     */
    void setHeader(String name, String value);


    /**
     * Set the HTTP status code of the response (default is "101")
     */
    void setStatusCode(int statusCode);


    /**
     * Set the HTTP status reason of the response (default is "Switching Protocols")
     */
    void setStatusReason(String statusReason);
}
