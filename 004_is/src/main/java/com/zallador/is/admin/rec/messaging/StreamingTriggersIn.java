/*
 * Request record for creating an event trigger: four required identifying strings plus optional
 * trigger details.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "The event trigger to create.")
public class StreamingTriggersIn implements Structure {
	@ApiField(description = "Name of the event trigger.", required = true)
	public String triggerName;
	@ApiField(description = "Connection alias used by the event trigger.", required = true)
	public String aliasName;
	@ApiField(description = "Event specification name.", required = true)
	public String referenceId;
	@ApiField(description = "Package to which the event trigger belongs.", required = true)
	public String packageName;
	/**
	 * Unlike the four strings above, this field is not marked required, so a request may name and
	 * place a trigger without its details; code reading it must allow null.
	 */
	@ApiField(description = "Event trigger details.")
	public StreamingTrigger trigger;
}
