/*
 * Shared string keys and defaults for the alert module: property names for notifier configuration,
 * database column names with their camelCase field counterparts, filter and pagination keys,
 * scheduler job names, settings file names and UI settings defaults. The interface holds only
 * constants, so classes reference them as Constants.X, as ConvertUtils does with COMMA. Several
 * keys share a value, for example NOTIFIER_NAME and KEY_NOTIFIER_NAME are both "notifierName", so
 * either name yields the same string. The two default channel sets are built once, when the
 * interface is initialized, from AlertConstants.Channel.
 */
package com.zallador.is.alert;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

public interface Constants
{
	/** Resources **/
	public static final String CONFIG_FILE = "notifiers.cnf";

	/**
	 * A human-readable list meant for display: entries are separated by single spaces and the
	 * space character itself is spelled out as "(blank space)", so the string is not a literal
	 * character set.
	 */
	public static final String SPECIAL_CHAR_LIST = "(blank space) ? ~ ` ! @ # $ % ^ & * ( ) - + = { } | [ ] \\ : \" ; \' < > , / .";
	public static final String SEPARATOR = "_";
	/**
	 * Used by ConvertUtils both to split comma-separated integers and to join values into a
	 * parenthesized list.
	 */
	public static final String COMMA = ",";
	public static final String SPACE = " ";
	public static final String COLON = ":";
	public static final String ALERT_ID = "alertId";

	/** Notifier Fields **/

	public static final String NAME = "name";
	public static final String NOTIFIER_NAME = "notifierName";
	public static final String CONSUMPTION_MODE = "consumptionMode";
	public static final String AUTO_MARK = "autoMark";
	public static final String ENABLED = "enabled";
	public static final String CHANNEL_IDS = "channelIds";
	public static final String INTERVAL_IN_SECONDS = "intervalInSeconds";

	public static final String SEVERITY_CUTOFF = "severityCutoff";
	public static final String NOTIFY_INSTANTLY = "notifyInstantly";
	public static final String WEBSOCKET_ENABLED = "webSocketEnabled";
	public static final String WEBSOCKET_SENDER = "webSocketSender";
	public static final String ENDPOINT_URL = "endpointURL";
	/**
	 * The only non-string value among the notifier fields: 30 * 1000 is int arithmetic giving
	 * 30000, widened to long.
	 */
	public static final long EVICTOR_INTERVAL = 30 * 1000;
	public static final String SMTP_ENABLED = "smtpEnabled";
	public static final String SMTP_SENDER = "smtpSender";
	public static final String TO = "to";
	/**
	 * Display labels, not keys: the escaped quotes make the value read "To" address, and
	 * FROM_DISPLAY_NAME likewise reads "From" address.
	 */
	public static final String TO_DISPLAY_NAME = "\"To\" address";
	public static final String FROM = "from";
	public static final String FROM_DISPLAY_NAME = "\"From\" address";
	public static final String MAIL_HOST = "mailhost";
	public static final String MAIL_HOST_PORT = "mailhostPort";
	public static final String AUTH = "auth";
	/**
	 * Shares the value "user" with USER and FILTER_USER.
	 */
	public static final String AUTH_USER = "user";
	public static final String AUTH_PASS = "pass";
	public static final String AUTH_PASS_HANDLE = "passwordHandle";

	public static final String SECURE = "secure";
	public static final String TRANSPORT_LAYER_SECURITY = "transportLayerSecurity";
	public static final String TRUST_STORE_ALIAS = "trustStoreAlias";
	public static final String SERVICE_INVOKE_ENABLED = "serviceInvokeEnabled";
	public static final String SERVICE_INVOKE_SENDER = "serviceInvokeSender";
	public static final String NS_NAME = "nsName";

	public static final String ADMINISTRATOR = "Administrator";

	/** Database Columns **/
	public static final String DB_COLUMN_ID = "ID";
	/**
	 * Upper-case column names; the camelCase constants from ID to CONTENT_TYPE below carry the
	 * same names in field form, e.g. DB_COLUMN_SERVER_ID "SERVER_ID" pairs with SERVER_ID
	 * "serverId".
	 */
	public static final String DB_COLUMN_TS = "TS";
	public static final String DB_COLUMN_SERVER_ID = "SERVER_ID";
	public static final String DB_COLUMN_MEMBER_NAME = "MEMBER_NAME";
	public static final String DB_COLUMN_CHANNEL_ID = "CHANNEL_ID";
	public static final String DB_COLUMN_USR = "USR";
	public static final String DB_COLUMN_SEVERITY = "SEVERITY";
	public static final String DB_COLUMN_SUBJECT = "SUBJECT";
	public static final String DB_COLUMN_CONTENT = "CONTENT";
	public static final String DB_COLUMN_CONTENT_TYPE = "CONTENT_TYPE";

	public static final String ID = "id";
	public static final String TS = "ts";
	public static final String SERVER_ID = "serverId";
	public static final String MEMBER_NAME = "memberName";
	public static final String CHANNEL_ID = "channelId";
	public static final String CHANNEL = "channel";
	public static final String USER = "user";
	public static final String SEVERITY = "severity";
	public static final String SEVERITY_ID = "severityId";
	public static final String SUBJECT = "subject";
	public static final String CONTENT = "content";
	public static final String CONTENT_TYPE = "contentType";
	public static final String CHANNELS = "channels";
	public static final String CUSTOM_CHANNELS = "customChannels";
	public static final String DEFAULT_NOTIFIER_NAME = "default";
	/**
	 * Same value as FILTER_SEVERITIES, just as CHANNEL_IDS matches FILTER_CHANNELS.
	 */
	public static final String SEVERITIES = "severities";

	public static final String COUNT = "count";
	public static final String UPDATE_COUNT = "updateCount";
	public static final String ALERTS = "alerts";

	public static final String DISPLAY_NAME = "displayName";
	public static final String DESCRIPTION = "description";
	public static final String EMISSION_ENABLED = "emissionEnabled";
	public static final String SYSTEM_NOTIFICATION_ENABLED = "systemNotificationEnabled";
	public static final String DEREGISTERED = "deregistered";

	/** Pagination **/
	public static final String PAGE_SIZE = "pageSize";
	public static final String PAGE_NUMBER = "pageNumber";

	/** Filter **/
	public static final String KEY_NOTIFIER_NAME = "notifierName";
	public static final String FILTER = "filter";
	public static final String FILTER_STARTTIME = "startTime";
	public static final String FILTER_ENDTIME = "endTime";
	public static final String FILTER_SEVERITIES = "severities";
	public static final String FILTER_CHANNELS = "channelIds";
	public static final String FILTER_USER = "user";
	public static final String FILTER_KEYWORD = "keyword";
	public static final String FILTER_SORTORDER = "sortOrder";
	public static final String FILTER_SORTBY = "sortBy";

	public static final String NOTIFIERS = "notifiers";
	public static final String MESSAGE = "message";

	/** Scheduler Jobs **/
	public static final String ALERT_PURGE_JOB = "Alert Purge Job";
	/**
	 * Job names are display strings with spaces, unlike the camelCase keys elsewhere.
	 */
	public static final String CERTIFICATE_EXPIRY_CHECK_JOB = "Certificate Expiry Check";

	/** Settings **/

	public static final String SETTINGS_FILE = "alertSettings.json";

	/** Alert UI settings Defaults **/

	public static final Integer DEFAULT_RETENTION_PERIOD_IN_DAYS = 30;
	public static final Integer DEFAULT_SYSTEM_NOTIFIER_SEVERITY_CUTOFF = 3;
	public static final Integer DEFAULT_CERTIFICATE_EXPIRY_WARNING_IN_DAYS = 10;
	/**
	 * Streams every AlertConstants.Channel constant in declaration order, drops ServiceError,
	 * ServerError and PackageManagement, and collects the remaining ids into a LinkedHashSet that
	 * keeps that order; e.g. channels declared A, ServiceError, B give the set of A's id then B's
	 * id. Built once when the interface is initialized.
	 */
	public static final Set<Integer> DEFAULT_ENABLED_EMISSION_CHANNELS = Arrays.stream(AlertConstants.Channel.values()).filter(c -> !(c.equals(AlertConstants.Channel.ServiceError) || c.equals(AlertConstants.Channel.ServerError) || c.equals(AlertConstants.Channel.PackageManagement))).map(c -> c.getId()).collect(Collectors.toCollection(LinkedHashSet::new));
	/**
	 * Same filter as the emission default but a separate LinkedHashSet instance, so the two sets
	 * start equal yet are distinct objects.
	 */
	public static final Set<Integer> DEFAULT_ENABLED_SYSTEM_NOTIFIER_CHANNELS = Arrays.stream(AlertConstants.Channel.values()).filter(c -> !(c.equals(AlertConstants.Channel.ServiceError) || c.equals(AlertConstants.Channel.ServerError) || c.equals(AlertConstants.Channel.PackageManagement))).map(c -> c.getId()).collect(Collectors.toCollection(LinkedHashSet::new));

	/** UI fields **/
	public static final String ENABLED_EMISSION_CHANNELS = "enabledEmissionChannels";
	/**
	 * Keys for the UI settings fields; each matches a default above, e.g. RETENTION_PERIOD_IN_DAYS
	 * pairs with DEFAULT_RETENTION_PERIOD_IN_DAYS.
	 */
	public static final String ENABLED_SYSTEM_NOTIFIER_CHANNELS = "enabledSystemNotifierChannels";
	public static final String SYSTEM_NOTIFIER_SEVERITY_CUTOFF = "systemNotifierSeverityCutoff";
	public static final String RETENTION_PERIOD_IN_DAYS = "retentionPeriodInDays";
	public static final String CERTIFICATE_EXPIRY_WARNING_IN_DAYS = "certificateExpiryWarningInDays";
}
