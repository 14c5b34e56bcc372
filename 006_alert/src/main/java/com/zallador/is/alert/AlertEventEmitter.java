/*
 * Validates and records alerts. The field-by-field emit checks the channel id against the
 * framework's channel list, the severity id against the Severity enum, and the text fields against
 * blank and length rules. It then builds an AlertEvent stamped with this server's audit id,
 * cluster node name and current user, and hands it to the event overload. That overload stores the
 * event through AlertDAO and triggers instant notification only when alerting is on globally and
 * for the channel; it returns the new id or -1. The remaining methods read channels, severities
 * and emission settings, or pass marking as read to NotifierDAO.
 */
package com.zallador.is.alert;

import com.zallador.is.alert.exception.AlertEmitterException;
import com.zallador.is.alert.logging.AlertLogger;
import com.zallador.is.alert.notifier.NotifierDAO;
import com.zallador.is.alert.notifier.UserHelper;
import com.zallador.is.alert.resources.AlertMsgBundle;
import com.wm.app.b2b.server.AuditLogManager;
import com.wm.app.b2b.server.cluster.ClusterManager;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AlertEventEmitter {

    /**
     * Maximum length in characters accepted for subject and contentType.
     */
    public static final int INTEGER_255 = 255;

    public static List<Channel> getChannels() {
        return AlertingFramework.getInstance().getChannels();
    }

    /**
     * Maps each severity id to its enum constant name. LinkedHashMap keeps enum declaration order
     * for callers that list them.
     */
    public static Map<Integer, String> getSeverities() {
        AlertConstants.Severity [] severities = AlertConstants.Severity.values();
        Map<Integer, String> map = new LinkedHashMap<>();
        for (AlertConstants.Severity severity : severities) {
            map.put(severity.getId(), severity.name());
        }
        return map;
    }

    /**
     * Every check throws AlertEmitterException before an event is built, so an invalid call stores
     * nothing. Content gets only a non-blank check, with no length limit.
     */
    public static long emit(int channelId, int severity, String subject, String
        contentType, String content) throws Exception {
        List<Channel> channels = AlertingFramework.getInstance().getChannels();
        if (!channels.stream().filter(c -> c.getId() == channelId).findFirst().isPresent()) {
            throw new AlertEmitterException("Invalid channelId: " + channelId);
        }

        boolean found = false;
        AlertConstants.Severity[] severities = AlertConstants.Severity.values();
        for (AlertConstants.Severity sev : severities) {
            if (sev.getId() == severity) {
                found = true;
                break;
            }
        }
        if (!found) {
            throw new AlertEmitterException("Invalid severity: " + severity + ", must be one of: " + Arrays.toString(severities));
        }

        // validate params
        if (subject == null || subject.trim().isEmpty()) {
            throw new AlertEmitterException("subject is required");
        } else if (subject.length() > INTEGER_255) {
            throw new AlertEmitterException("subject should be less than " + INTEGER_255 + " characters");
        }

        if (content == null || content.trim().isEmpty()) {
            throw new AlertEmitterException("content is required");
        }

        if (contentType == null || contentType.trim().isEmpty()) {
            throw new AlertEmitterException("contentType is required");
        } else if (contentType.length() > INTEGER_255) {
            throw new AlertEmitterException("contentType should be less than " + INTEGER_255 + " characters");
        }

        AlertEvent event = new AlertEvent();
        // These three values come from the running server and session, not from the caller.
        event.setServerId(AuditLogManager.getAuditServerId());
        event.setMemberName(ClusterManager.getNodeName());
        event.setUser(UserHelper.getUser());

        event.setChannelId(channelId);
        event.setSeverity(AlertEvent.fromSeverityId(severity));
        event.setSubject(subject);
        event.setContent(content);
        event.setContentType(contentType);

        return emit(event);
    }

    /**
     * Returns -1 without storing when alerting is disabled globally or for this channel. Otherwise
     * the id from the insert is set on the event before notifyInstantly, so notifiers see the
     * stored id.
     */
    public static long emit(AlertEvent alert) throws Exception {
        AlertingFramework framework = AlertingFramework.getInstance();
        boolean enabled = framework.isAlertingEnabled()
                && framework.isEmitEnabledForChannel(alert.getChannelId());
        if (enabled) {
            AlertLogger.logDebug(AlertMsgBundle.EMITTING_ALERT, new Object[]{alert.toString()});
            Long id = AlertDAO.insert(alert);
            alert.setId(id);
            framework.notifyInstantly(alert);
            return alert.getId();
        } else {
            AlertLogger.logInfo(AlertMsgBundle.NOT_EMITTING_ALERT, new Object[]{alert.getChannelId()});
            return -1L;
        }
    }

    public static Long markAllAsRead(String notifierName, int[] channels) throws Exception {
        return NotifierDAO.markAllAsRead(notifierName, channels);
    }

    /**
     * Reads the emission channel list from the current settings. This check is separate from the
     * isEmitEnabledForChannel test used inside emit.
     */
    public static boolean isEmissionEnabled(int channelId) {
        AlertingSettings settings = AlertingFramework.getInstance().getSettings();
        return settings.getEmissionChannels().contains(channelId);
    }
}
