/*
 * Implements AlertFrameworkDelegate by forwarding to AlertEventEmitter and BridgeAlertsUtil. It
 * turns enum arguments into the ids and type strings the emitter expects. It catches emitter
 * exceptions, so callers get -1 instead of an error.
 */
package com.zallador.is.alert;

import com.zallador.is.alert.logging.AlertLogger;
import com.zallador.is.alert.resources.AlertMsgBundle;
import com.zallador.is.alert.wmio.bridge.BridgeAlertsUtil;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;

import java.util.List;

public final class AlertFrameworkDelegateImpl implements AlertFrameworkDelegate {

    @Override
    public boolean isEmissionEnabled(int channelId) {
        return AlertEventEmitter.isEmissionEnabled(channelId);
    }

    /**
     * Returns -1 both when the channel is not in the settings' emission list and when emission
     * fails; a failure is logged with the server's error text. A null severity or contentType
     * throws inside the try and also yields -1.
     */
    @Override
    public long emit(int channelId, AlertConstants.Severity severity, String
            subject, AlertConstants.ContentType contentType, String content) {
        try {
            if (!AlertEventEmitter.isEmissionEnabled(channelId)) {
                return -1L;
            }
            return AlertEventEmitter.emit(channelId, severity.getId(), subject,
                    contentType.getType(), content);
        } catch (Exception e) {
            AlertLogger.logError(AlertMsgBundle.ERROR_OCCURRED, new Object[]{Server.getErrorText(e)});
            return -1L;
        }
    }

    @Override
    public long markAllAsRead(int[] channels) {
        // Uses the notifier named "default".
        return markAllAsRead("default", channels);
    }

    @Override
    public long markAllAsRead(String notifierName, int[] channels) {
        try {
            return AlertEventEmitter.markAllAsRead(notifierName, channels);
        } catch (Exception e) {
            AlertLogger.logError(AlertMsgBundle.ERROR_OCCURRED, new Object[]{Server.getErrorText(e)});
            return -1L;
        }
    }

    @Override
    public List<IData> bridgeAlertsWithWMIO(String agentName) {
        return BridgeAlertsUtil.processAlerts(agentName);
    }

    @Override
    public void registerDefaultERTNotifier() {
        BridgeAlertsUtil.registerDefaultERTNotifier();
    }

    @Override
    public void deRegisterDefaultERTNotifier() {
        BridgeAlertsUtil.deRegisterDefaultERTNotifier();
    }
}
