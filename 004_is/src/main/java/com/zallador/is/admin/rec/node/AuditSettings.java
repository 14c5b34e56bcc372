/*
 * Auditing settings for a service as three strings, each limited by its annotation to a small
 * fixed set of values: when auditing runs, at which points data is written, and when the input
 * pipeline is included.
 */
package com.zallador.is.admin.rec.node;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Auditing settings for a service.")
public class AuditSettings implements Structure {
	@ApiField(description = "When service exception generates audit data.", validValues = { "topLevelService", "always", "never" })
	public String enableAuditing;
	@ApiField(description = "Execution points at which the service generates audit data.", validValues = { "onError", "errorAndSuccess", "always" })
	public String logOn;
	@ApiField(description = "When the input pipeline is included in the audit log.", validValues = { "onError", "always", "never" })
	public String includePipeline;
}
