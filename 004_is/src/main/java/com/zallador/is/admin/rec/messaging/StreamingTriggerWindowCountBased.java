/*
 * Parameters record for a count-based trigger window, selected when the window type is
 * COUNT_BASED; it pairs an event count with a timeout, held as a string value, and a separate unit
 * drawn from a fixed list.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Parameters for a count-based window.")
public class StreamingTriggerWindowCountBased implements Structure {
	@ApiField(description = "Number of events in a count-based window.")
	public int count;
	@ApiField(description = "Timeout for the count-based window.")
	public String timeout;
	@ApiField(description = "Unit of measure for window timeout. Possible values: DAYS, HOURS, MINUTES, SECONDS, "
							+ "or MILLISECONDS",
							validValues = {"DAYS", "HOURS", "MINUTES", "SECONDS", "MILLISECONDS"})
	public String timeoutUnit;
}
