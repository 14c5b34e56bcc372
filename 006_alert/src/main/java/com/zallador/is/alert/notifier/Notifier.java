/*
 * Holds one notifier's configuration, read from IData by load, and drives up to three senders
 * built from sub-documents of that input. When enabled, start turns on the senders whose flags are
 * set. Unless alerts go out instantly or the interval is 0, start also schedules a repeating job
 * that sends unread alerts. Alerts pass through send, from notifyInstantly or from that job, and
 * with autoMark their ids are marked read through NotifierDAO. fromIData, setEnabled and delete
 * stop the notifier before changing it, so the job and senders follow the current settings.
 */
package com.zallador.is.alert.notifier;

import com.zallador.is.alert.AlertConstants;
import com.zallador.is.alert.AlertEvent;
import com.zallador.is.alert.AlertFilter;
import com.zallador.is.alert.ConvertUtils;
import com.zallador.is.alert.Constants;
import com.zallador.is.alert.notifier.logging.NotifierLogger;
import com.zallador.is.alert.notifier.resources.NotifierMsgBundle;
import com.zallador.is.alert.notifier.sender.NotificationSender;
import com.zallador.is.alert.notifier.sender.email.SmtpSender;
import com.zallador.is.alert.notifier.sender.service.ServiceInvokeSender;
import com.zallador.is.alert.notifier.sender.websocket.WebSocketSender;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Scheduler;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.util.CronJob;
import com.wm.util.ValidationsUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A notifier: it takes the alerts of its channels whose severity is at most its cutoff and hands
 * them to its senders (WebSocket, service invoke, SMTP), as soon as they are emitted or, every
 * intervalInSeconds, those it has not read. With autoMark the alerts sent are marked read for it.
 * An enabled notifier's senders are on from the moment it is built.
 */
public final class Notifier {

    private String name;
    private boolean enabled;
    /**
     * Defaults to latest, which onUpdate treats specially.
     */
    private String consumptionMode;
    private boolean autoMark;
    private int[] channelIds;
    /**
     * A value of 0 means no job is scheduled.
     */
    private int intervalInSeconds;
    private AlertConstants.Severity severityCutoff;
    private boolean notifyInstantly;
    /**
     * Each flag gates its sender in senders(), even when the sender object exists.
     */
    private boolean webSocketEnabled;
    private boolean serviceInvokeEnabled;
    private boolean smtpEnabled;
    /**
     * Each sender is null when its sub-document was absent from the input.
     */
    private WebSocketSender webSocketSender;
    private ServiceInvokeSender serviceInvokeSender;
    private SmtpSender smtpSender;
    /**
     * Non-null only while the interval job is scheduled.
     */
    private CronJob job;

    /**
     * An enabled notifier starts while being built, so construction can already enable senders and
     * schedule a job.
     */
    public Notifier(IData in) throws Exception {
        load(in);
    }

    /**
     * load overwrites every field but cancels nothing, so a running notifier must be stopped
     * first; fromIData does this.
     */
    private void load(IData in) throws Exception {
        IDataMap map = new IDataMap(in);
        name = ValidationsUtil.getString(map, Constants.NAME).trim();
        enabled = map.getAsBoolean(Constants.ENABLED, false);
        consumptionMode = map.getAsNonEmptyString(Constants.CONSUMPTION_MODE, AlertConstants.ConsumptionMode.latest.name());
        autoMark = map.getAsBoolean(Constants.AUTO_MARK, false);
        channelIds = toInts(map.get(Constants.CHANNEL_IDS));
        intervalInSeconds = map.getAsInteger(Constants.INTERVAL_IN_SECONDS, 0);
        // There is no default here: a missing cutoff reaches toSeverity as null, matches nothing
        // and fails with "Invalid severityCutoff: null".
        severityCutoff = toSeverity(map.getAsNonEmptyString(Constants.SEVERITY_CUTOFF));
        notifyInstantly = map.getAsBoolean(Constants.NOTIFY_INSTANTLY, false);
        webSocketEnabled = map.getAsBoolean(Constants.WEBSOCKET_ENABLED, false);
        serviceInvokeEnabled = map.getAsBoolean(Constants.SERVICE_INVOKE_ENABLED, false);
        smtpEnabled = map.getAsBoolean(Constants.SMTP_ENABLED, false);
        // Each sender gets the notifier's whole input, not only its own sub-document.
        webSocketSender = map.getAsIData(Constants.WEBSOCKET_SENDER) != null ? new WebSocketSender(name, in) : null;
        serviceInvokeSender = map.getAsIData(Constants.SERVICE_INVOKE_SENDER) != null ? new ServiceInvokeSender(name, in) : null;
        smtpSender = map.getAsIData(Constants.SMTP_SENDER) != null ? new SmtpSender(name, in) : null;
        if (enabled) {
            start();
        }
    }

    /** Ids by number or text, in an array or parted by commas. */
    private static int[] toInts(Object o) {
        // An int array is returned as is, not copied.
        if (o instanceof int[]) {
            return (int[]) o;
        }
        // An Object array is used element by element, null gives no ids, and anything else is
        // split as text, so "1, 2" gives 1 and 2.
        Object[] a = o instanceof Object[] ? (Object[]) o : o == null ? new Object[0] : String.valueOf(o).split(Constants.COMMA);
        int[] ids = new int[a.length];
        for (int i = 0; i < a.length; i++) {
            // BigDecimal accepts "3" and "3.0" alike, and intValue drops a fraction, so "2.7"
            // becomes 2. Text that is not a number throws NumberFormatException.
            ids[i] = new BigDecimal(String.valueOf(a[i]).trim()).intValue();
        }
        return ids;
    }

    /** A severity by its name or id. */
    private static AlertConstants.Severity toSeverity(String s) throws Exception {
        for (AlertConstants.Severity severity : AlertConstants.Severity.values()) {
            // A match is by name ignoring case or by the id as text, so a severity whose id is 3
            // matches "3".
            if (severity.name().equalsIgnoreCase(s) || String.valueOf(severity.getId()).equals(s)) {
                return severity;
            }
        }
        throw new IllegalArgumentException("Invalid severityCutoff: " + s);
    }

    private List<NotificationSender> senders() {
        // The list is rebuilt on each call from the current flags, in the order WebSocket, service
        // invoke, SMTP, which is also the order each alert is sent in.
        List<NotificationSender> list = new ArrayList<>();
        if (webSocketEnabled && webSocketSender != null) {
            list.add(webSocketSender);
        }
        if (serviceInvokeEnabled && serviceInvokeSender != null) {
            list.add(serviceInvokeSender);
        }
        if (smtpEnabled && smtpSender != null) {
            list.add(smtpSender);
        }
        return list;
    }

    private void start() {
        NotifierLogger.logDebug(NotifierMsgBundle.ENABLING_NOTIFIER, new Object[] { name });
        senders().forEach(NotificationSender::enable);
        if (!notifyInstantly && intervalInSeconds > 0) {
            // Multiplying by 1000L keeps the milliseconds in long arithmetic; 3,000,000 seconds
            // would give 3e9, past the int range.
            job = new CronJob(name + "_Notifier", this::notifyUnread, 0, intervalInSeconds * 1000L, Scheduler.getCron(), true);
            Scheduler.scheduleTask(job);
        }
    }

    private void stop() {
        NotifierLogger.logDebug(NotifierMsgBundle.DISABLING_NOTIFIER, new Object[] { name });
        // The senders come from the current flags, so stop must run before load replaces them.
        senders().forEach(NotificationSender::disable);
        if (job != null) {
            Scheduler.cancelTask(job);
            // Clearing job makes a second stop leave the scheduler alone.
            job = null;
        }
    }

    /**
     * Called when the notifier was created or changed: with consumption mode latest the alerts
     * already stored are not for it, so they are marked read for it.
     */
    public void onUpdate() throws Exception {
        if (AlertConstants.ConsumptionMode.latest.name().equals(consumptionMode)) {
            // Only the stored alerts on this notifier's channels are marked read for it.
            NotifierDAO.markAllAsRead(name, channelIds);
        }
    }

    /** Applies the given fields over this notifier's own; returns this notifier. */
    public Notifier fromIData(IData in) throws Exception {
        // The merge starts from this notifier's current state, so fields absent from the input
        // keep their values.
        IData merged = toIData();
        IDataUtil.merge(in, merged);
        // The old senders and job are stopped with the old flags; load then restarts if the merged
        // enabled is true.
        if (enabled) {
            stop();
        }
        load(merged);
        return this;
    }

    public void delete() {
        NotifierLogger.logDebug(NotifierMsgBundle.DELETING_NOTIFIER, new Object[] { name });
        if (enabled) {
            stop();
        }
        // Every sender object present is deleted, including those whose flag is off.
        for (NotificationSender sender : new NotificationSender[] { webSocketSender, serviceInvokeSender, smtpSender }) {
            if (sender != null) {
                sender.delete();
            }
        }
    }

    /** Sends the alert through the senders; it is marked read for this notifier with autoMark. */
    public void notifyInstantly(AlertEvent event) {
        send(Collections.singletonList(event));
    }

    private void send(Collection<AlertEvent> events) {
        List<Long> sent = new ArrayList<>();
        for (AlertEvent event : events) {
            NotifierLogger.logDebug(NotifierMsgBundle.PROCESSING_ALERT_WITH_ID, new Object[] { event.getId() });
            // Each event goes to every active sender before its id is collected.
            senders().forEach(sender -> sender.send(event));
            sent.add(event.getId());
        }
        // Ids are marked read in one call after all events are sent. A failure is logged and not
        // thrown, so send never fails because of the marking.
        if (autoMark && !sent.isEmpty()) {
            try {
                NotifierDAO.markAsRead(name, sent);
            } catch (Exception e) {
                Server.logError(e);
                NotifierLogger.logError(NotifierMsgBundle.ERROR_OCCURRED, new Object[] { e.getMessage() });
            }
        }
    }

    /** The job of an interval notifier: sends its unread alerts, oldest first. */
    private void notifyUnread() {
        try {
            // The filter takes this notifier's channels and severity ids up to its cutoff, oldest
            // first.
            AlertFilter filter = new AlertFilter.Builder().withSortOrder(AlertConstants.SortOrder.ASC.name())
                .withSortBy(AlertConstants.SortBy.timestamp.name()).withChannelIds(ConvertUtils.toSet(channelIds))
                .withSeverityLessThan((long) severityCutoff.getId()).build();
            // A limit of Integer.MAX_VALUE with offset 0 fetches every unread alert at once.
            send(NotifierDAO.fetchUnread(name, filter, Integer.MAX_VALUE, 0));
        } catch (Exception e) {
            // Errors are logged here and not thrown out of the job.
            Server.logError(e);
            NotifierLogger.logError(NotifierMsgBundle.ERROR_OCCURRED, new Object[] { e.getMessage() });
        }
    }

    public IData toIData() {
        IDataMap map = new IDataMap();
        map.put(Constants.NAME, name);
        map.put(Constants.ENABLED, enabled);
        map.put(Constants.CONSUMPTION_MODE, consumptionMode);
        map.put(Constants.AUTO_MARK, autoMark);
        // The ids are written through ConvertUtils.toSet.
        map.put(Constants.CHANNEL_IDS, ConvertUtils.toArray(ConvertUtils.toSet(channelIds)));
        map.put(Constants.INTERVAL_IN_SECONDS, intervalInSeconds);
        // The cutoff is written by name for load to read back, and its id is written as well.
        map.put(Constants.SEVERITY_CUTOFF, severityCutoff.name());
        map.put(Constants.SEVERITY_ID, severityCutoff.getId());
        map.put(Constants.NOTIFY_INSTANTLY, notifyInstantly);
        map.put(Constants.WEBSOCKET_ENABLED, webSocketEnabled);
        map.put(Constants.SERVICE_INVOKE_ENABLED, serviceInvokeEnabled);
        map.put(Constants.SMTP_ENABLED, smtpEnabled);
        if (webSocketSender != null) {
            map.put(Constants.WEBSOCKET_SENDER, webSocketSender.toIData());
        }
        if (serviceInvokeSender != null) {
            map.put(Constants.SERVICE_INVOKE_SENDER, serviceInvokeSender.toIData());
        }
        if (smtpSender != null) {
            map.put(Constants.SMTP_SENDER, smtpSender.toIData());
        }
        return map.getIData();
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // start or stop runs only on a change, so setting the same value twice does nothing.
        if (enabled != this.enabled) {
            if (enabled) {
                start();
            } else {
                stop();
            }
        }
        this.enabled = enabled;
    }

    public boolean isNotifyInstantly() {
        return notifyInstantly;
    }

    public int[] getChannelIds() {
        // The internal array is returned, not a copy.
        return channelIds;
    }

    public long getSeverityCutoff() {
        // The cutoff's id is returned, the same number used as the filter's severity limit.
        return severityCutoff.getId();
    }
}
