/*
 * Input record for creating a notifier: a required name, the channels and severity cutoff it
 * watches, and a polling interval. It also has three delivery routes (WebSocket, service
 * invocation, SMTP), each a boolean flag paired with a nested sender record. All three sender
 * records are Structure types in this package, so one request can carry every route at once.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

/**
 * A notifier
 * 
 *
 */
@ApiRec(description = "A notifier")
public class NotifierIn implements Validatable, Structure {

	/**
	 * Constructs a notifier input record.
	 */
	public NotifierIn() {
	}

	@ApiField(description = "Notifier name.", required = true)
	public String name;

	@ApiField(description = "Whether the notifier is enabled or disabled.")
	public boolean enabled;

	/**
	 * validValues allows only earliest or latest here; NotifierOut and NotifierUpdateIn also list
	 * an empty string.
	 */
	@ApiField(description = "Whether the notifier creates notifications for all the alerts in the system (earliest) or only alerts emitted after the notifier was created (latest).", validValues = {
			"earliest", "latest" })
	public String consumptionMode;

	@ApiField(description = "Whether notifications are automatically marked as read after execution of the notifying service or if the notification is marked as read only after manual dismissal via Integration Server Administrator.")
	public boolean autoMark;

	/**
	 * Each entry is a channel id of the kind held by Channel.id; the array is annotated as
	 * required.
	 */
	@ApiField(description = "Channel identifiers for the channels to receive notifications from this notifier.", required = true)
	public Integer[] channelIds;

	/**
	 * The polling period in seconds: for example, 60 makes the notifier look for unread alerts
	 * once a minute.
	 */
	@ApiField(description = "Interval, in seconds, at which the notifier checks for unread alerts.", required = true)
	public int intervalInSeconds;

	/**
	 * The levels are listed from highest to lowest. A cutoff of Warning therefore fetches Warning,
	 * Error and Critical alerts but not Information.
	 */
	@ApiField(description = "Severity level for alerts fetched by this notifier. The notifier fetches events at or above the specified level. ", required = true, validValues = {
			"Critical", "Error",
			"Warning",
			"Information" })
	public String severityCutoff;

	@ApiField(description = "Whether notifications are generated as soon as the alert is raised.")
	public boolean notifyInstantly;

	/**
	 * Paired with webSocketSender, whose endpointURL supplies the address for this route.
	 */
	@ApiField(description = "Whether a WebSocket connection is used to send notifications.")
	public boolean webSocketEnabled;

	@ApiField(description = "WebSocket sender details.")
	public WebSocketSender webSocketSender;

	/**
	 * Paired with serviceInvokeSender, whose nsName names the service to invoke.
	 */
	@ApiField(description = "Whether a service is invoked using the notifier parameters as input.")
	public boolean serviceInvokeEnabled;

	@ApiField(description = "Service invocation details.")
	public ServiceInvokeSender serviceInvokeSender;

	/**
	 * Paired with smtpSender, which carries the addresses, host and port, plus optional Auth and
	 * Secure blocks.
	 */
	@ApiField(description = "Whether an SMTP server is used to send notifications.")
	public boolean smtpEnabled;

	@ApiField(description = "SMTP server details.")
	public SmtpSender smtpSender;

}
