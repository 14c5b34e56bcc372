package com.zallador.is.websocket.client;

import com.zallador.is.websocket.client.impl.WmClientUpgradeRequestImpl;
import com.zallador.is.websocket.client.impl.WmWebSocketClientImpl;
import com.zallador.is.websocket.client.impl.WmWebSocketSecureClientImpl;

import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;

/**
 * Class which allows the user to handle WebSocket clients in Integration Server
 */
public class WmWebSocketClientFactory
{
    /**
     * Factory method to get a WmClientUpgradeRequest instance
     * 
     * @return WmClientUpgradeRequest
     */
    public static WmClientUpgradeRequest getWmClientUpgradeRequest()
    {
        // Each call wraps a new Jetty request.
        return new WmClientUpgradeRequestImpl(new ClientUpgradeRequest());
    }

    /**
     * Factory method to get a WmWebSocketClient instance
     * 
     * @return WmWebSocketClient
     */
    public static WmWebSocketClient getWmWebSocketClient()
    {
        return new WmWebSocketClientImpl();
    }
    

    /**
     * The alias is handed to SSLTrustManager whenever the TLS context builds its trust managers.
     */
    public static WmWebSocketClient getWmWebSocketSecureClient(String trustStoreAlias)
    {
        return new WmWebSocketSecureClientImpl(trustStoreAlias);
    }

    /**
     * Get the underlying jetty implementation
     * 
     * @param upgradeRequest
     *            the WmClientUpgradeRequest from which jetty instance has to be returned
     * @return ClientUpgradeRequest
     */
    public static ClientUpgradeRequest getClientUpgradeRequest(WmClientUpgradeRequest upgradeRequest)
    {
        // This cast only works for requests that also implement WmClientUpgradeRequestWrapper,
        // such as those from getWmClientUpgradeRequest. Any other implementation throws
        // ClassCastException.
        return ((WmClientUpgradeRequestWrapper) upgradeRequest).getClientUpgradeRequest();
    }
 }
