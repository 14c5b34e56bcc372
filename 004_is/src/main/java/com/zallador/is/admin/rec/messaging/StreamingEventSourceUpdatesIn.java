package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Extends the create input, so it inherits the required referenceId, aliasName and topicName and
 * the Coder fields. It adds string type names plus key and value documents, schemas and
 * properties, all marked required.
 */
@ApiRec(description="Fields to update for an event specification.")
public class StreamingEventSourceUpdatesIn extends StreamingEventSourceIn implements Structure {
	/**
	 * keyType and valueType share the same allowed list of STRING, INTEGER, JSON and XML, so
	 * change them together.
	 */
	@ApiField(description="Data type for the event key.", required=true, validValues="STRING, INTEGER, JSON, XML")
	/** Data type for the event key. */
	public String keyType;
	
	@ApiField(description="Data type for the event value.", required=true, validValues="STRING, INTEGER, JSON, XML")
	/** Data type for the event value. */
	public String valueType;
	
	@ApiField(description="Key document of the streaming event source.", required=true)
	/** Key document of the streaming event source. */
	public String keyDocument;
	
	@ApiField(description="Key schema of the streaming event source.", required=true)
	/** Key schema of the streaming event source. */
	public String keySchema;
	
	@ApiField(description="Key properties of the streaming event source.", required=true)
	/** Key properties of the streaming event source. */
	public String keyProperties;
	
	@ApiField(description="Value document of the streaming event source.", required=true)
	/** Value document of the streaming event source. */
	public String valueDocument;
	
	@ApiField(description="Value schema of the streaming event source.", required=true)
	/** Value schema of the streaming event source. */
	public String valueSchema;
	
	@ApiField(description="Value properties of the streaming event source.", required=true)
	/** Value properties of the streaming event source. */
	public String valueProperties;
}
