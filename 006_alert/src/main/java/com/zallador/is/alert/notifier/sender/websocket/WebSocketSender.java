/*
 * Publishes alert events to WebSocket clients through a server endpoint set up from IData. The
 * constructor validates the endpoint URL from a nested webSocketSender record and builds one
 * listener. enable registers the endpoint with a creator that returns that listener, then starts
 * the listener's evictor task. disable stops the task and unregisters the endpoint. send passes
 * each event to the listener, which broadcasts it as JSON to its sessions.
 */
package com.zallador.is.alert.notifier.sender.websocket;

import com.zallador.is.alert.AlertEvent;
import com.zallador.is.alert.notifier.sender.NotificationSender;
import com.zallador.is.websocket.api.WmWebSocketEndpoint;
import com.zallador.is.websocket.common.WmWebSocketFactory;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.lang.ns.NSWebSocketEndpoint;
import com.wm.util.ValidationException;
import com.wm.util.ValidationsUtil;
import com.wm.util.resources.ValidationExceptionBundle;

public class WebSocketSender implements NotificationSender {
    // The WebSocket name
    private final String senderName;

    // The webSocket endpoint URL
    private final String endpointURL;

    // The webSocket listener
    private final WebSocketListener webSocketListener;

    /**
     * Creates the WebSocket sender from the configuration parameters
     *
     * @param name The name of the sender.
     * @param data The data from which the sender is configured.
     */
    public WebSocketSender(String name, IData data) throws Exception {
        IDataMap inputMap = new IDataMap(data);

        IData senderData = ValidationsUtil.getIData(inputMap, "webSocketSender");
        IDataMap configMap = new IDataMap(senderData);

        // The webSocket endpoint URL
        endpointURL = ValidationsUtil.getString(configMap, "endpointURL").trim();
        // The URL is trimmed before the check, and it must be valid for a server-behaviour
        // endpoint, or construction fails with a ValidationException naming the URL.
        boolean validURI = WmWebSocketFactory.getWebSocketEndPointManager().isValidURI(endpointURL, NSWebSocketEndpoint.Behaviour.Server);
        if (!validURI) {
            throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.NOT_A_VALID_URI, "", new Object[]{endpointURL});
        }

        // Example: a sender named alerts gets alerts_WebSocketSender, and the listener appends its
        // own suffix to give the evictor task name alerts_WebSocketSender_EvictorPinger.
        final StringBuilder nameBuilder = new StringBuilder(name);
        nameBuilder.append("_");
        nameBuilder.append(this.getClass().getSimpleName());
        senderName = nameBuilder.toString();

        // Initialise the webSocket listener
        webSocketListener = new WebSocketListener(senderName);
    }

    @Override
    public void enable() {
        // auto-deploy webSocket server endpoint
        final WebSocketCreator webSocketCreator = new WebSocketCreator(webSocketListener);
        final WmWebSocketEndpoint webSocketEndpoint = WmWebSocketFactory.getWebSocketServerEndpoint(webSocketCreator);
        WmWebSocketFactory.getWebSocketEndPointManager().registerServerEndPoint(endpointURL, webSocketEndpoint);
        webSocketListener.enable();
    }

    @Override
    public void disable() {
        // The listener keeps its session collection, so a later enable reuses it with a new
        // evictor job.
        webSocketListener.disable();
        WmWebSocketFactory.getWebSocketEndPointManager().unregisterServerEndPoint(endpointURL);
    }

    @Override
    public void delete() {
        disable();
    }

    @Override
    public void send(AlertEvent event) {
        // Sessions that fail are dropped inside the listener, and no exception reaches the caller.
        webSocketListener.sendByFuture(event);
    }

    @Override
    public IData toIData() {
        final IDataMap map = new IDataMap();
        // Only endpointURL is written, at the top level of the returned IData.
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
