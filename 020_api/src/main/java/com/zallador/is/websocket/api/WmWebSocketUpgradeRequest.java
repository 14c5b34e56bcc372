package com.zallador.is.websocket.api;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Interface for Upgrade Request interaction between there WebSocket Client / WebSocket Environment / WebSocket Container and the implementing {@link WmWebSocketCreator}
 */
public interface WmWebSocketUpgradeRequest{

    String getProtocolVersion();

    List<String> getSubProtocols();

    URI getRequestURI();

    String getOrigin();

    /**
     * Names map to lists of values because a parameter or header may occur more than once in one
     * request.
     */
    Map<String, List<String>> getParameterMap();

    Map<String, List<String>> getHeaders();

    String getRemoteAddress();

    String getRemoteHostName();

    int getRemotePort();
}
