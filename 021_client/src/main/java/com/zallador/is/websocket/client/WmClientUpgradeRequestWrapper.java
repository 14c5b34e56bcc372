package com.zallador.is.websocket.client;

import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;

/**
 * Implemented next to WmClientUpgradeRequest so the factory can cast to this type and reach the
 * Jetty request.
 */
public interface WmClientUpgradeRequestWrapper
{
    /**
     * Return the internal Jetty request reference
     * 
     * @return the internal ClientUpgradeRequest instance
     */
    public ClientUpgradeRequest getClientUpgradeRequest();
}
