package com.zallador.is.websocket.client;

import java.util.List;

/**
 * Upgrade request which has valuable meta information about the request to be sent to a
 * websocket server
 * <p>
 * This class contains the required URI for the request and allows for several key common headers
 * to be set for preparation of this request.
 * </p>
 * <p>
 * Note: This wrapper internally uses ClientUpgradeRequst from jetty to abstract away the jetty
 * implementation.
 * </p>
 * <p>
 * <blockquote>
 * 
 * <pre>
 * WmClientUpgradeRequest upgradeRequest = WmWebSocketClientFactory.getWmClientUpgradeRequest();
 * upgradeRequest.setHeader("Key1", "Value");
 * WmWebSocketClient client = WmWebSocketClientFactory.getWmWebSocketClient();
 * wmSession = client.connect("wss://localhost:8181/echo", endpoint, upgradeRequest);
 * </pre>
 * 
 * </blockquote>
 * </p>
 * <p>
 * Note: This wrapper internally uses Jetty's {@link org.eclipse.jetty.websocket.client.ClientUpgradeRequest}.
 * </p>
 * <p>
 * Note that the upgradeRequest instance is still mutable and is used in the actual process of upgrading. Modifications
 * to this request object post-actual upgrade will have no effect.
 * </p>
 */
public interface WmClientUpgradeRequest
{
    /**
     * Place the requested Header value mapping.
     * 
     * @param name
     *            the header name
     * @param value
     *            the header value
     */
    public void setHeader(String name, String value);

    /**
     * Place the requested Header with list of value mapping.
     * 
     * @param name
     *            the header name
     * @param values
     *            the header values
     */
    public void setHeader(String name, List<String> values);

    /**
     * Set the sub protocol header list value
     * 
     * @param subProtocols
     *            the list of sub protocols to set
     */
    public void setSubProtocol(List<String> subProtocols);
    
    /**
     * Add an Extension Configuration using a raw extension parameterized
     * value similar to what someone would place in the "Sec-WebSocket-Extensions" request header.
     * 
     * @param extension
     *            the extension configuration
     */
    public void addExtensions(String extension);   
    
    /**
     * Add a cookie to this request
     * @param header
     *          Cookie as a String
     */
    public void addCookies(String header);
}
