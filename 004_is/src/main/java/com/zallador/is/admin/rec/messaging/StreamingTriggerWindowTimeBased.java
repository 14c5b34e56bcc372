/*
 * Parameters record for a TIME_BASED window: a window length and a grace period, each given as a
 * number plus a unit from the same five-value list.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Parameters for a time-based window.")
public class StreamingTriggerWindowTimeBased implements Structure {
	@ApiField(description = "Duration of time-based window.")
	public int windowSize;
	@ApiField(description = "Unit of measure for windowSize. Possible values: DAYS, HOURS, MINUTES, SECONDS, MILLISECONDS",
							validValues = {"DAYS", "HOURS", "MINUTES", "SECONDS", "MILLISECONDS"})
	public String windowSizeUnit;
	/**
	 * gracePeriod is a long while windowSize is an int, so the two accept different numeric
	 * ranges.
	 */
	@ApiField(description = "Duration of the grace period.")
	public long gracePeriod;
	@ApiField(description = "Unit of measure for gracePeriod. Possible values: DAYS, HOURS, MINUTES, SECONDS, MILLISECONDS",
							validValues = {"DAYS", "HOURS", "MINUTES", "SECONDS", "MILLISECONDS"})
	public String gracePeriodUnit;
}
