package com.zallador.is.websocket.api;

import com.wm.lang.ns.NSWebSocketEndpoint;

/**
 * Registry for registering {@link NSWebSocketEndpoint} from Integration
 * Server listeners. These are used by WebSocket servlet configurator to
 * dynamically register new WebSocket endponts
 * or new listeners of same endpoint is created by sharing common mappings.
 */
public interface WmWebSocketEndpointManager {
    /**
     * @param urlPath URL path.
     * @param endpoint the {@link WmWebSocketEndpoint} instance to set for the given URL.
     */
    void registerServerEndPoint(String urlPath, WmWebSocketEndpoint endpoint);

    /**
     * @param urlPath the URL path to unregister from.
     */
    void unregisterServerEndPoint(String urlPath);

    /**
     * @param urlPath URL path.
     * @return the WmWebSocketEndpoint instance set for the given URL path, or null if none is configured with prefix.
     */
    WmWebSocketEndpoint getServerEndPoint(String urlPath);

    /**
     * The method to check if a URL pattern is valid for a server or client
     *
     * @param urlPath the path to lookup
     * @param behaviour the behaviour
     * @return true if the URL is valid for the given mode, otherwise false.
     */
    boolean isValidURI(String urlPath, NSWebSocketEndpoint.Behaviour behaviour);

    /**
     * @param urlPath the path to lookup
     * @return true if a mapping for this URL already exists
     */
    boolean isDuplicateURI (String urlPath);

}
