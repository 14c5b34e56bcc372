/*
 * Response record for a notifier after it is created or updated, and the element type listed by
 * NotifiersOut. It repeats NotifierIn's fields and adds a numeric severityId and a result message.
 * Here autoMark is typed as a String rather than a boolean, and consumptionMode also lists an
 * empty string.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

/**
 * Results of a created or updated notifier. The response includes a message stating whether the notifier was created or
 * updated successfully.
 * 
 *
 */
@ApiRec(description = "Results of a created or updated notifier.")
public class NotifierOut implements Validatable, Structure {

  /**
   * Constructs a notifier output record.
   */
  public NotifierOut() {
  }

  @ApiField(description = "Notifier name.", required = true)
  public String name;

  @ApiField(description = "Whether the notifier is enabled or disabled.")
  public boolean enabled;

  /**
   * The empty string is a listed value here besides earliest and latest.
   */
  @ApiField(description = "Whether the notifier creates notifications for all the alerts in the system (earliest) or only alerts emitted after the notifier was created (latest).",
      validValues = { "", "earliest", "latest" })
  public String consumptionMode;

  /**
   * A String rather than the boolean used on the input records, so the value is handled as text;
   * required is set to false explicitly.
   */
  @ApiField(
      description = "Whether notifications are automatically marked as read after execution of the notifying service or if the notification is marked as read only after manual dismissal via Integration Server Administrator.",
      required = false)
  public String autoMark;

  @ApiField(description = "Channel identifiers for the channels to receive notifications from this notifier.", required = true)
  public Integer[] channelIds;

  /**
   * Not annotated as required here, unlike on NotifierIn and NotifierUpdateIn.
   */
  @ApiField(description = "Interval, in seconds, at which the notifier checks for unread alerts.")
  public int intervalInSeconds;

  @ApiField(
      description = "Severity level for alerts fetched by this notifier. The notifier fetches events at or above the specified level.",
      required = true,
      validValues = { "Critical", "Error",
          "Warning", "Information" })
  public String severityCutoff;

  /**
   * A severity identifier in numeric form, like Severity.id, held alongside the textual
   * severityCutoff.
   */
  @ApiField(description = "Severity identifier.")
  public int severityId;

  @ApiField(description = "Whether notifications are generated as soon as the alert is raised.")
  public boolean notifyInstantly;

  /**
   * The three enable flags and their sender records match the input form, so a response shows
   * which delivery routes are set up.
   */
  @ApiField(description = "Whether a WebSocket connection is used to send notifications.")
  public boolean webSocketEnabled;

  @ApiField(description = "WebSocket sender details.")
  public WebSocketSender webSocketSender;

  @ApiField(description = "Whether a service is invoked using the notifier parameters as input.")
  public boolean serviceInvokeEnabled;

  @ApiField(description = "Service invocation details.")
  public ServiceInvokeSender serviceInvokeSender;

  @ApiField(description = "Whether an SMTP server is used to send notifications.")
  public boolean smtpEnabled;

  @ApiField(description = "SMTP server details.")
  public SmtpSender smtpSender;

  /**
   * Together with severityId, this field has no counterpart on NotifierIn.
   */
  @ApiField(description = "Message indicating whether a notifier was created or updated successfully.")
  public String message;
}
