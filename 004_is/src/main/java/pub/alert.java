/*
 * Each public service wraps its pipeline in an IDataMap, reads its inputs from it, calls the
 * alerting framework, NotifierDAO, AlertDAO or NotifierRegistry, and writes its outputs back into
 * the same pipeline. Private helpers do the shared lookups: severity, channel, alertId and
 * notifier.existing turn an unknown name or id into a ServiceException before anything is changed.
 * filter builds the one AlertFilter that the fetch and count services share. ints parses the id
 * lists that filters, settings and markAllAsRead take.
 */
package pub;

import com.zallador.is.alert.AlertConstants;
import com.zallador.is.alert.AlertDAO;
import com.zallador.is.alert.AlertEvent;
import com.zallador.is.alert.AlertEventEmitter;
import com.zallador.is.alert.AlertFilter;
import com.zallador.is.alert.AlertingFramework;
import com.zallador.is.alert.AlertingSettings;
import com.zallador.is.alert.Channel;
import com.zallador.is.alert.Constants;
import com.zallador.is.alert.ConvertUtils;
import com.zallador.is.alert.notifier.NotifierDAO;
import com.zallador.is.alert.notifier.NotifierRegistry;
import com.zallador.is.alert.notifier.resources.NotifierMsgBundle;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * The server's built-in services of the folder pub.alert: alert channels, severities and settings
 * of the alerting framework, and the alerts stored in the ISInternal database, read or unread for
 * a notifier ("default" when none is named). The folder pub.alert.notifier holds the notifiers.
 */
public final class alert {

    /** The message of an alert or notifier that does not exist. */
    static final String NOT_FOUND = "[ISS.0086.9505] {0} does not exist";

    private alert() {
    }

    /**
     * Every call goes back to AlertingFramework.getInstance(), so no framework reference is kept
     * in this class.
     */
    private static AlertingFramework framework() {
        return AlertingFramework.getInstance();
    }

    /** Ids given as numbers or text, in an array or parted by commas; null for none. */
    static int[] ints(Object o) {
        // An absent value gives null rather than an empty array, so callers can tell "not given"
        // from "given as none".
        if (o == null) {
            return null;
        }
        // A single value that is not an Object[] is turned into text and split on the comma
        // constant, so "4, 7" gives the parts "4" and " 7".
        Object[] a = o instanceof Object[] ? (Object[]) o : String.valueOf(o).split(Constants.COMMA);
        int[] ids = new int[a.length];
        for (int i = 0; i < a.length; i++) {
            // Each part is trimmed and parsed as a BigDecimal, then cut to an int, so "7" gives 7
            // and "3.9" gives 3. Text that is not a number throws NumberFormatException, and the
            // service fails.
            ids[i] = new BigDecimal(String.valueOf(a[i]).trim()).intValue();
        }
        return ids;
    }

    /** A severity by its display name or id. */
    private static AlertConstants.Severity severity(String s) throws ServiceException {
        // The first entry, in the map's own order, whose display name or id matches wins. The name
        // must match exactly, including case, and "2" matches the severity whose key is 2.
        for (Map.Entry<Integer, String> e : framework().getSeverities().entrySet()) {
            if (e.getValue().equals(s) || String.valueOf(e.getKey()).equals(s)) {
                return AlertEvent.fromSeverityId(e.getKey());
            }
        }
        // A null or unknown name ends up here, and the message lists every valid display name.
        throw new ServiceException("Invalid severity: " + s + ", must be one of: " + framework().getSeverities().values());
    }

    private static Channel channel(int id) throws ServiceException {
        // A null result from fromChannelId means no channel has that id. It becomes the shared
        // NOT_FOUND message with the id filled in as {0}.
        Channel c = AlertEvent.fromChannelId(id);
        if (c == null) {
            throw new ServiceException(MessageFormat.format(NOT_FOUND, "Channel with id " + id));
        }
        return c;
    }

    private static String notifierName(IDataMap p) {
        // The name falls back to the default notifier when none is given.
        return p.getAsNonEmptyString(Constants.NOTIFIER_NAME, Constants.DEFAULT_NOTIFIER_NAME);
    }

    public static void channels(IData pipeline) {
        Collection<Channel> channels = framework().getChannels();
        // The channels are answered as an array of records, one per channel the framework returns.
        new IDataMap(pipeline).put(Constants.CHANNELS, channels.stream().map(Channel::toIData).toArray(IData[]::new));
    }

    public static void getChannel(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        // The channel's own fields are merged into the pipeline at the top level rather than
        // nested under one key.
        p.putAll(new IDataMap(channel(p.getAsInteger(Constants.CHANNEL_ID)).toIData()));
    }

    /** Adds a custom channel (or takes over the one of the same display name); answers channelId. */
    public static void registerChannel(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        // An absent flag is taken as false, so a new channel emits nothing and sends no system
        // notifications unless asked to.
        Channel c = new Channel(p.getAsString(Constants.DISPLAY_NAME), p.getAsString(Constants.DESCRIPTION))
            .setEmissionEnabled(p.getAsBoolean(Constants.EMISSION_ENABLED, false))
            .setSystemNotificationEnabled(p.getAsBoolean(Constants.SYSTEM_NOTIFICATION_ENABLED, false));
        // The first element of the framework's result is the channel id that is answered.
        p.put(Constants.CHANNEL_ID, framework().registerChannel(c).getFirst());
    }

    public static void deregisterChannel(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        p.put(Constants.DEREGISTERED, framework().deregisterChannel(p.getAsInteger(Constants.CHANNEL_ID)));
    }

    /** Sets the display name, description and flags of channel id; answers the channel. */
    public static void updateChannel(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        int id = p.getAsInteger(Constants.ID);
        // This check runs before any setter, so an unknown id changes nothing.
        channel(id);
        AlertingFramework f = framework();
        f.setDisplayNameForChannel(id, p.getAsString(Constants.DISPLAY_NAME));
        f.setDescriptionForChannel(id, p.getAsString(Constants.DESCRIPTION));
        // Absent flags become false here, so an update replaces both flags instead of keeping
        // their old values.
        f.setEmissionEnabledForChannel(id, p.getAsBoolean(Constants.EMISSION_ENABLED, false));
        f.setSystemNotificationEnabledForChannel(id, p.getAsBoolean(Constants.SYSTEM_NOTIFICATION_ENABLED, false));
        // The setters change the channel in memory; save stores the settings with these changes.
        f.getSettings().save();
        // The channel is looked up again after saving, so the answer shows its stored state.
        p.putAll(new IDataMap(channel(id).toIData()));
    }

    public static void severities(IData pipeline) {
        // Each severity becomes a record of its id and display name, in the order of the
        // framework's map.
        IData[] list = framework().getSeverities().entrySet().stream()
            .map(e -> new IDataMap(new Object[][] { { Constants.ID, e.getKey() }, { Constants.DISPLAY_NAME, e.getValue() } }).getIData())
            .toArray(IData[]::new);
        new IDataMap(pipeline).put(Constants.SEVERITIES, list);
    }

    /** The filter record (startTime, endTime, severities by name, channelIds, user, keyword) and sorting. */
    private static AlertFilter filter(IDataMap p) throws ServiceException {
        IDataMap f = p.getAsIDataMap(Constants.FILTER);
        if (f == null) {
            // A missing filter record leaves every criterion null, which puts no limit on the
            // filter.
            f = new IDataMap();
        }
        Set<Integer> severities = null;
        String[] names = f.getAsStringArray(Constants.FILTER_SEVERITIES);
        if (names != null) {
            // The set keeps the given order and drops repeats. A name that is not a valid severity
            // throws, so the whole fetch or count fails.
            severities = new LinkedHashSet<>();
            for (String name : names) {
                severities.add(severity(name).getId());
            }
        }
        int[] channels = ints(f.get(Constants.FILTER_CHANNELS));
        // The sort order and sort key come from the top of the pipeline, not from the filter
        // record.
        return new AlertFilter.Builder().withSortOrder(p.getAsString(Constants.FILTER_SORTORDER))
            .withSortBy(p.getAsString(Constants.FILTER_SORTBY)).withStartTime(f.getAsLong(Constants.FILTER_STARTTIME))
            .withEndTime(f.getAsLong(Constants.FILTER_ENDTIME)).withSeverities(severities)
            .withChannelIds(channels == null ? null : ConvertUtils.toSet(channels)).withUser(f.getAsString(Constants.FILTER_USER))
            .withKeyword(f.getAsString(Constants.FILTER_KEYWORD)).build();
    }

    private static void alerts(IDataMap p, Collection<AlertEvent> events) {
        p.put(Constants.ALERTS, events.stream().map(AlertEvent::toIData).toArray(IData[]::new));
    }

    public static void fetchAll(IData pipeline) throws Exception {
        IDataMap p = new IDataMap(pipeline);
        // The page size defaults to 10 and the page number to 0 when they are not given.
        alerts(p, NotifierDAO.fetchAll(filter(p), p.getAsInteger(Constants.PAGE_SIZE, 10), p.getAsInteger(Constants.PAGE_NUMBER, 0)));
    }

    public static void fetchUnread(IData pipeline) throws Exception {
        IDataMap p = new IDataMap(pipeline);
        alerts(p, NotifierDAO.fetchUnread(notifierName(p), filter(p), p.getAsInteger(Constants.PAGE_SIZE, 10),
            p.getAsInteger(Constants.PAGE_NUMBER, 0)));
    }

    public static void countAll(IData pipeline) throws Exception {
        IDataMap p = new IDataMap(pipeline);
        p.put(Constants.COUNT, NotifierDAO.countAll(filter(p)));
        // The filter record is removed after counting, so the service answers only the count.
        p.remove(Constants.FILTER);
    }

    public static void countUnread(IData pipeline) throws Exception {
        IDataMap p = new IDataMap(pipeline);
        p.put(Constants.COUNT, NotifierDAO.countUnread(notifierName(p), filter(p)));
        p.remove(Constants.FILTER);
    }

    private static Collection<Long> alertId(IDataMap p) throws ServiceException {
        Long id = p.getAsLong(Constants.ALERT_ID);
        try {
            // Any exception from the lookup is reported as the alert not existing. A missing
            // alertId reaches get as null.
            AlertDAO.get(id);
        } catch (Exception e) {
            throw new ServiceException(MessageFormat.format(NOT_FOUND, "Alert with id " + id));
        }
        // The DAO's mark methods take a collection, so the single id is wrapped in a one-element
        // list.
        return Collections.singletonList(id);
    }

    public static void markAsRead(IData pipeline) throws Exception {
        IDataMap p = new IDataMap(pipeline);
        p.put(Constants.UPDATE_COUNT, NotifierDAO.markAsRead(notifierName(p), alertId(p)));
    }

    public static void markAsUnread(IData pipeline) throws Exception {
        IDataMap p = new IDataMap(pipeline);
        p.put(Constants.UPDATE_COUNT, NotifierDAO.markAsUnread(notifierName(p), alertId(p)));
    }

    public static void markAllAsRead(IData pipeline) throws Exception {
        IDataMap p = new IDataMap(pipeline);
        // Without channelIds, ints gives null, and that null is passed on to the DAO unchanged.
        p.put(Constants.UPDATE_COUNT, NotifierDAO.markAllAsRead(notifierName(p), ints(p.get(Constants.CHANNEL_IDS))));
    }

    /** Emits an alert of channelId and severity (by name); answers its id (-1 when not stored). */
    public static void emit(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        // A missing channelId is emitted as channel 0.
        Integer channelId = p.getAsInteger(Constants.CHANNEL_ID);
        // The severity is required here: a null name matches nothing, so severity throws "Invalid
        // severity: null".
        AlertConstants.Severity severity = severity(p.getAsString(Constants.SEVERITY));
        try {
            p.put(Constants.ID, AlertEventEmitter.emit(channelId == null ? 0 : channelId, severity.getId(), p.getAsString(Constants.SUBJECT),
                p.getAsString(Constants.CONTENT_TYPE), p.getAsString(Constants.CONTENT)));
        } catch (Exception e) {
            // Only the message of the emitter's exception is kept; its type and cause are not
            // passed on.
            throw new ServiceException(e.getMessage());
        }
    }

    public static void getSettings(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        AlertingSettings s = framework().getSettings();
        p.putAll(new IDataMap(s.toIData()));
        // The custom channels are added as full records under their own key, next to the fields of
        // the settings record.
        p.put(Constants.CUSTOM_CHANNELS, s.getCustomChannels().stream().map(Channel::toIData).toArray(IData[]::new));
    }

    /** Stores the settings given; the purge and certificate jobs take the new day counts. */
    public static void setSettings(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        AlertingSettings s = framework().getSettings();
        // Both lists are parsed before any setting is changed, so an id that is not a number fails
        // with nothing changed.
        int[] emission = ints(p.get(Constants.ENABLED_EMISSION_CHANNELS));
        int[] notifier = ints(p.get(Constants.ENABLED_SYSTEM_NOTIFIER_CHANNELS));
        String cutoff = p.getAsNonEmptyString(Constants.SYSTEM_NOTIFIER_SEVERITY_CUTOFF);
        if (emission != null) {
            s.setEmissionChannels(ConvertUtils.toSet(emission));
        }
        if (notifier != null) {
            s.setSystemNotifierChannels(ConvertUtils.toSet(notifier));
        }
        // An invalid cutoff throws before save is reached.
        if (cutoff != null) {
            s.setSystemNotifierSeverityCutoff(severity(cutoff).getId());
        }
        // An absent day count keeps its current value instead of becoming zero.
        s.setRetentionPeriodInDays(p.getAsInteger(Constants.RETENTION_PERIOD_IN_DAYS, s.getRetentionPeriodInDays()));
        s.setCertificateExpiryWarningInDays(p.getAsInteger(Constants.CERTIFICATE_EXPIRY_WARNING_IN_DAYS, s.getCertificateExpiryWarningInDays()));
        s.save();
    }

    /** The services of the folder pub.alert.notifier: the notifiers of notifiers.cnf. */
    public static final class notifier {

        private notifier() {
        }

        private static String message(int id, String name) {
            // The pattern is looked up under the key FAC + "." + id in the bundle, and the
            // notifier name is filled in as {0}.
            String pattern = ResourceBundle.getBundle(NotifierMsgBundle.class.getName()).getString(NotifierMsgBundle.FAC + "." + id);
            return MessageFormat.format(pattern, name);
        }

        private static String existing(IDataMap p) throws ServiceException {
            String name = p.getAsString(Constants.NAME);
            // An unknown name, null included, fails here before any change to the registry.
            if (!NotifierRegistry.notifierExists(name)) {
                throw new ServiceException(MessageFormat.format(NOT_FOUND, "Notifier with name " + name));
            }
            return name;
        }

        private static void answer(IDataMap p, String name, int messageId) {
            // The notifier is read back from the registry after the change, so the answer shows
            // its stored record.
            p.putAll(new IDataMap(NotifierRegistry.getNotifier(name).toIData()));
            p.put(Constants.MESSAGE, message(messageId, name));
        }

        public static void create(IData pipeline) throws ServiceException {
            IDataMap p = new IDataMap(pipeline);
            String name = p.getAsNonEmptyString(Constants.NAME);
            // A duplicate name is rejected before the registry is called.
            if (NotifierRegistry.notifierExists(name)) {
                throw new ServiceException("Notifier with name " + name + " already exists");
            }
            try {
                // The whole pipeline is handed to the registry as the notifier's configuration.
                NotifierRegistry.createNotifier(name, pipeline);
            } catch (Exception e) {
                throw new ServiceException(e.getMessage());
            }
            answer(p, name, NotifierMsgBundle.NOTIFIER_CREATED_SUCCESSFULLY);
        }

        public static void update(IData pipeline) throws ServiceException {
            IDataMap p = new IDataMap(pipeline);
            String name = existing(p);
            try {
                // As with create, the whole pipeline is passed on as the notifier's new
                // configuration.
                NotifierRegistry.updateNotifier(name, pipeline);
            } catch (Exception e) {
                throw new ServiceException(e.getMessage());
            }
            answer(p, name, NotifierMsgBundle.NOTIFIER_UPDATED_SUCCESSFULLY);
        }

        public static void delete(IData pipeline) throws ServiceException {
            IDataMap p = new IDataMap(pipeline);
            String name = existing(p);
            // After deleting, only the message is answered, because the notifier's record can no
            // longer be read back.
            NotifierRegistry.deleteNotifier(name);
            p.put(Constants.MESSAGE, message(NotifierMsgBundle.NOTIFIER_DELETED_SUCCESSFULLY, name));
        }

        public static void list(IData pipeline) {
            // The registry's notifiers are placed under the notifiers key just as the registry
            // returns them.
            new IDataMap(pipeline).put(Constants.NOTIFIERS, NotifierRegistry.getNotifiers());
        }

        public static void enable(IData pipeline) throws ServiceException {
            IDataMap p = new IDataMap(pipeline);
            String name = existing(p);
            // Enabling does not read back the notifier's record; only a confirmation message is
            // answered.
            NotifierRegistry.enableNotifier(name);
            p.put(Constants.MESSAGE, message(NotifierMsgBundle.NOTIFIER_ENABLED_SUCCESSFULLY, name));
        }

        public static void disable(IData pipeline) throws ServiceException {
            IDataMap p = new IDataMap(pipeline);
            String name = existing(p);
            // As with enable, only a confirmation message is answered.
            NotifierRegistry.disableNotifier(name);
            p.put(Constants.MESSAGE, message(NotifierMsgBundle.NOTIFIER_DISABLED_SUCCESSFULLY, name));
        }
    }
}
