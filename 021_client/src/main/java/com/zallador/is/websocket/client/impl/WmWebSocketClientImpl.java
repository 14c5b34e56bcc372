/*
 * Opens client WebSocket connections through one Jetty WebSocketClient, which is started lazily on
 * the first connect. Each connect wraps the endpoint's listener in a proxy and attaches a new
 * session to it. It then starts the Jetty connect, with or without the unwrapped upgrade request,
 * and blocks until the handshake completes or the timeout expires. The caller gets the wrapper
 * session, not Jetty's.
 */
package com.zallador.is.websocket.client.impl;

import com.zallador.is.websocket.api.WmWebSocketEndpoint;
import com.zallador.is.websocket.api.WmWebSocketSession;
import com.zallador.is.websocket.client.WmClientUpgradeRequest;
import com.zallador.is.websocket.client.WmWebSocketClient;
import com.zallador.is.websocket.client.WmWebSocketClientFactory;
import com.zallador.is.websocket.common.WmWebSocketFactory;
import com.zallador.is.websocket.common.WmWebSocketListenerProxy;
import com.zallador.is.websocket.logging.WebSocketLogger;
import com.zallador.is.websocket.resources.WebSocketMsgBundle;

import java.net.URI;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.client.WebSocketClient;

public class WmWebSocketClientImpl implements WmWebSocketClient
{

    protected WebSocketClient client;
    /**
     * Wait in seconds for the handshake; a new value applies only to later connect calls.
     */
    protected int timeout = 10;

    public WmWebSocketClientImpl()
    {
        this.client = new WebSocketClient();
    }

    @Override
    public WmWebSocketSession connect(String uri, WmWebSocketEndpoint webSocketEndpoint) throws Exception
    {
        return connect(uri, webSocketEndpoint, null);
    }

    @Override
    public WmWebSocketSession connect(String webSocketURI, WmWebSocketEndpoint webSocketEndpoint,
            WmClientUpgradeRequest upgradeRequest) throws Exception
    {
        // Started before the endpoint check, so even a call with a null endpoint leaves the Jetty
        // client running.
        checkAndStartClient();

        if (webSocketEndpoint == null)
        {
            WebSocketLogger.logError(WebSocketMsgBundle.WEBSOCKET_CLIENT_NO_ENDPOINT, new Object[]
                { webSocketURI });
            // A missing endpoint is logged and returned as null rather than thrown, so callers
            // must check the result.
            return null;
        }

        WmWebSocketListenerProxy proxy = WmWebSocketFactory.getWebSocket(webSocketEndpoint.getListener());
        WmWebSocketSession wmSession = WmWebSocketFactory.createSession();
        // The session is filled and linked to the proxy before the connect starts, so it is in
        // place before any callback reaches the proxy.
        wmSession.put("$$$WEBSOCKET_CLIENT$$$", client);
        proxy.setWmWebSession(wmSession);
        
        URI uri = URI.create(webSocketURI);
        Future<Session> sessionFuture;

        if (upgradeRequest != null)
        {
            // The factory casts the request, so it must be one built by WmWebSocketClientFactory;
            // another implementation fails with ClassCastException.
            sessionFuture = this.client.connect(proxy, uri, WmWebSocketClientFactory.getClientUpgradeRequest(upgradeRequest));
        }
        else
        {
            sessionFuture = this.client.connect(proxy, uri);
        }
        try
        {
            // Only a timeout is caught here; a failed handshake surfaces as ExecutionException and
            // interruption as InterruptedException, both thrown to the caller.
            Session session = sessionFuture.get(this.timeout, TimeUnit.SECONDS);           
            // policy is fetched, the result is not used
            session.getPolicy();
            
           return wmSession;
        }
        catch (TimeoutException e)
        {
            // The pending connect is cancelled before the failure is reported.
            sessionFuture.cancel(true);
            WebSocketLogger.logError(WebSocketMsgBundle.WEBSOCKET_CLIENT_CONNECT_ERROR, new Object[]
                { uri });
                throw new Exception("Unable to make connection to uri : " + uri, e);
        }
    }

    private void checkAndStartClient() throws Exception
    {
        // Start is skipped while the client is running or starting, so repeated connects reuse the
        // same client.
        if (this.client.isStarted() || this.client.isStarting())
        {
            return;
        }
        else
        {
            this.client.start();
        } 
    }
    
    @Override
    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }
}
