/*
 * Output form of an alert: AlertIn's fields plus an identifier, with no field carrying a required
 * flag or a valid-value list.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Alert information.
 *
 */
@ApiRec(description = "Alert information.")
public class AlertOut implements Structure {

	/**
	 * Constructs an alert output record.
	 */
	public AlertOut() {
	}

	/**
	 * A boxed Long, unlike the int channelId, so it can stay null when no identifier has been set.
	 */
	@ApiField(description = "A unique id for the alert.")
	public Long alertId;

	/**
	 * A primitive int, so it reads 0 rather than null when never assigned.
	 */
	@ApiField(description = "Channel ID of the alert.")
	public int channelId;

	@ApiField(description = "Severity level of the alert.")
	public String severity;

	@ApiField(description = "Subject of the alert.")
	public String subject;

	@ApiField(description = "Content-type of the alert.")
	public String contentType;

	@ApiField(description = "Content of the alert.")
	public String content;
}
