/*
 * Publishes alert events as JSON to clients connected on a server WebSocket endpoint. The
 * constructor validates the endpoint URL. enable registers the endpoint with the server's endpoint
 * manager and starts the listener's periodic ping-and-evict job, and disable stops that job and
 * unregisters the endpoint. The listener given to the endpoint in enable is a separate instance
 * from the field. Both share one static session list, so clients opened through the endpoint
 * receive what send pushes through the field's listener.
 */
package com.zallador.is.alert.notifier.sender.websocket;

import com.zallador.is.alert.AlertEvent;
import com.zallador.is.alert.notifier.sender.NotificationSender;
import com.zallador.is.websocket.api.WmWebSocketEndpoint;
import com.zallador.is.websocket.api.WmWebSocketListener;
import com.zallador.is.websocket.common.WmWebSocketEndpointImpl;
import com.zallador.is.websocket.common.WmWebSocketFactory;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.lang.ns.NSWebSocketEndpoint;
import com.wm.util.ValidationException;
import com.wm.util.ValidationsUtil;
import com.wm.util.resources.ValidationExceptionBundle;

/**
 * A class of WebSocket sender
 */
public class WebSocketNotificationSender implements NotificationSender {

    /**
     * Sender name
     */
    private final String senderName;
    /**
     * An endpoint URL
     */
    private final String endpointURL;
    /**
     * A web socket notification listener
     */
    private final WebSocketNotificationListener webSocketNotificationListener;

    /**
     * A constructor
     *
     * @param name   A base name of the sender
     * @param input An IData to IDataMap
     * @throws Exception An validation Exception
     */
    public WebSocketNotificationSender(final String name, final IData input) throws Exception {
        final IDataMap inputMap = new IDataMap(input);
        final IData sender = ValidationsUtil.getIData(inputMap, "webSocketSender");
        final IDataMap map = new IDataMap(sender);
        this.endpointURL = ValidationsUtil.getString(map, "endpointURL").trim();
        // Only URIs valid for server behaviour are accepted; anything else throws before a name or
        // listener is created.
        final boolean validURI = WmWebSocketFactory.getWebSocketEndPointManager().isValidURI(endpointURL, NSWebSocketEndpoint.Behaviour.Server);
        if (!validURI) {
            throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.NOT_A_VALID_URI, "", new Object[]{endpointURL});
        }
        final StringBuilder nameBuilder = new StringBuilder(name);
        nameBuilder.append("_");
        nameBuilder.append(getClass().getSimpleName());
        this.senderName = nameBuilder.toString();
        // The listener derives its evictor job name from senderName; for example, base name "ops"
        // gives "ops_WebSocketNotificationSender_EvictorPinger".
        this.webSocketNotificationListener = new WebSocketNotificationListener(senderName);
    }


    @Override
    public void enable() {
        WmWebSocketListener listener = new WebSocketNotificationListener(senderName);
        WmWebSocketEndpoint endpoint = new WmWebSocketEndpointImpl(listener);
        WmWebSocketFactory.getWebSocketEndPointManager().registerServerEndPoint(endpointURL, endpoint);
        // The evictor starts after 30 seconds and then pings every 30 seconds, dropping sessions
        // that are closed, garbage collected or fail the ping.
        webSocketNotificationListener.enable();
    }

    @Override
    public void disable() {
        // The evictor job is cancelled first and the endpoint unregistered second, the reverse of
        // the order used in enable.
        webSocketNotificationListener.disable();
        WmWebSocketFactory.getWebSocketEndPointManager().unregisterServerEndPoint(endpointURL);
    }

    @Override
    public void delete() {
        this.disable();
    }

    @Override
    public void send(AlertEvent event) {
        // Delivery goes to every session in the shared list; a session whose send throws is
        // removed, and errors are logged rather than thrown to the caller.
        webSocketNotificationListener.sendByFuture(event);
    }


    @Override
    public IData toIData() {
        final IDataMap map = new IDataMap();
        map.put("endpointURL", endpointURL);
        return map.getIData();
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("WebSocketSender{");
        sb.append("endpointURL='").append(endpointURL).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
