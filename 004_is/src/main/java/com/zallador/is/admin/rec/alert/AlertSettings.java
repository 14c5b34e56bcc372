/*
 * Holds the alerting framework's settings: two lists of channel IDs, a severity cutoff for system
 * notifications, and day counts for alert retention and certificate-expiry warnings.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

/**
 * Alerting and notification framework settings.
 *
 */
@ApiRec(description = "Alerting and notification framework settings.")
public class AlertSettings implements Structure, Validatable{

	/**
	 * Constructs a alert settings.
	 */
	public AlertSettings() {
	}

	/**
	 * An Integer array, so the list itself and any single entry may be null, unlike an int[].
	 */
	@ApiField(description = "Channel IDs for which alerts can be generated and stored.")
	public Integer[] enabledEmissionChannels;

	@ApiField(description = "Channel IDs for which alerts are generated and displayed as notifications.")
	public Integer[] enabledSystemNotifierChannels;
	
	/**
	 * A plain String with no validValues list, unlike the severity fields on AlertIn and
	 * NotifierIn; the cutoff compares severity levels as at-or-above.
	 */
	@ApiField(description = "Severity level cutoff for the system notifier. Notifications are generated only for alerts with a severity equal to or greater than this severity level.")
	public String systemNotifierSeverityCutoff;
	
	/**
	 * A short, so the largest storable count is 32767 days; it holds 0 until assigned.
	 */
	@ApiField(description = "Number of days alerts are stored.")
	public short retentionPeriodInDays;
	
	/**
	 * Also a short with the same 32767 limit.
	 */
	@ApiField(description = "Number of days before certification expiration that an alert warning of expiration is emitted.")
	public short certificateExpiryWarningInDays;
	
}
