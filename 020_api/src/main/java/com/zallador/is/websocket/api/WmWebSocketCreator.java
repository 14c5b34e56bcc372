package com.zallador.is.websocket.api;

/**
 * Has a single abstract method, so a lambda can serve as the creator. Returning null from create
 * rejects the upgrade, so the implementation must already have set the error status on the
 * response, such as 403 for an unconfigured Origin.
 */
public interface WmWebSocketCreator {

    /**
     * Called when a new WebSocket connection is being initiated, with a {@link WmWebSocketUpgradeRequest} for an incoming connection;
     * and a {@link WmWebSocketUpgradeResponse} response.
     * <p>
     * Implementations are expected to perform the following actions.
     * <p>
     * <ul>
     * <li>Valid {@link WmWebSocketListener} implementation instance to be created and returned in order to proceed
     * <li>Set / obtain the sub-protocol negotiation
     * <li>Set / obtain the Extension negotiation
     * <li>Read Cookies from the request
     * <li>Write Cookies to the response
     * <li>Authentication of the well-defined endpoint to use
     * <li>Error Handling (rejecting and based on errors sent back to client)
     * <ul>
     * <li>400 - routed a WebSocket URI to a request that was not a WebSocket Upgrade
     * <li>403 - not a supported / configured Origin header
     * <li>404 - routed an unrecognized (to websocket mapping) request path
     * <li>500 - problem creating an implementation class for this endpoint
     * </ul>
     * </li>
     * </ul>
     *
     * @param session      session instance.
     * @param request    the upgrade HTTP request
     * @param response the upgrade HTTP response
     * @return the listener object, or null if the request was rejected and the error sent back to client
     */
    WmWebSocketListener create(WmWebSocketSession session, WmWebSocketUpgradeRequest request, WmWebSocketUpgradeResponse response);
}
